package com.ralvavan.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the application's background tasks and finds them back by id while they run.
 */
public class TasksManagerProxy {

    private static final int THREAD_COUNT = 2;

    private static TasksManagerProxy _instance;

    private final ExecutorService _executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "kiosk-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Map<Long, Task<?, ?, ?>> _runningTasks = new ConcurrentHashMap<Long, Task<?, ?, ?>>();

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TasksManagerProxy getInstance(Context context) {
        if (_instance == null) {
            _instance = new TasksManagerProxy();
        }
        return _instance;
    }

    private TasksManagerProxy() {
    }

    /**
     * Start a task on a background thread. It is found by its id until it ends.
     */
    public void execute(final Task<?, ?, ?> task) {
        _runningTasks.put(task.getId(), task);
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    _runningTasks.remove(task.getId());
                }
            }
        });
    }

    /**
     * Find a running task. The answer, null if no running task has that id, is given on the main
     * thread.
     */
    public void find(long taskId, final SearchTaskRequestListener listener) {
        final Task<?, ?, ?> task = _runningTasks.get(taskId);
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskRequestReturned(task);
            }
        });
    }

    public interface SearchTaskRequestListener {
        void onTaskRequestReturned(Task<?, ?, ?> res);
    }
}
