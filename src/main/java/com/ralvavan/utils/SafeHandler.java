package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Gives handlers bound to the main (UI) thread.
 */
public class SafeHandler {

    private static SafeHandler _instance;

    private SafeHandler() {
    }

    public static synchronized SafeHandler getInstance() {
        if (_instance == null) {
            _instance = new SafeHandler();
        }
        return _instance;
    }

    /**
     * A new handler on the main looper; posted work runs on the UI thread.
     */
    public Handler createUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task on the UI thread and returns once it has run. Called on the UI thread, the task
     * runs at once.
     */
    public void postAndWaitInUI(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        createUIHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
