package com.ralvavan.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An AsyncTask started with submit(), which runs it on a pool of background threads shared by
 * every BaseAsyncTask instead of the single serial AsyncTask executor.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Starts the task in the background with the given parameters.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> submit(Params... params) {
        return executeOnExecutor(getExecutor(), params);
    }

    protected Executor getExecutor() {
        return EXECUTOR;
    }
}
