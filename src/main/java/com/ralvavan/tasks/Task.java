package com.ralvavan.tasks;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of background work run by the TasksManagerProxy. Tasks may be chained: a task started by
 * another one has it as parent, and head() gives the first task of the chain, the one to cancel to
 * stop the whole work.
 *
 * @param <Params> what the task works on
 * @param <Progress> what it reports while running
 * @param <Result> what it gives at the end
 */
public abstract class Task<Params, Progress, Result> implements Runnable {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long _id = NEXT_ID.getAndIncrement();

    private final Params _params;

    private final TaskInfo _taskInfo;

    private final Task<?, ?, ?> _parent;

    private final AtomicBoolean _cancelled = new AtomicBoolean(false);

    private volatile Thread _runner;

    protected Task(Params params, TaskInfo taskInfo, Task<?, ?, ?> parent) {
        _params = params;
        _taskInfo = taskInfo;
        _parent = parent;
    }

    public long getId() {
        return _id;
    }

    public TaskInfo getTaskInfo() {
        return _taskInfo;
    }

    /**
     * @return the first task of the chain this task belongs to
     */
    public Task<?, ?, ?> head() {
        return (_parent != null) ? _parent.head() : this;
    }

    /**
     * Ask the task to stop. The work sees it through isCancelled() and onCancelRequested().
     *
     * @param mayInterruptIfRunning also interrupt the thread running the task
     * @return false if it was already cancelled
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (!_cancelled.compareAndSet(false, true)) {
            return false;
        }
        onCancelRequested();
        Thread runner = _runner;
        if (mayInterruptIfRunning && runner != null) {
            runner.interrupt();
        }
        return true;
    }

    public boolean isCancelled() {
        return _cancelled.get() || (_parent != null && _parent.isCancelled());
    }

    @Override
    public final void run() {
        _runner = Thread.currentThread();
        try {
            Result result = null;
            Exception exception = null;
            if (!isCancelled()) {
                try {
                    result = doInBackground(_params);
                } catch (Exception e) {
                    exception = e;
                }
            }
            if (isCancelled()) {
                onCancelled();
            } else if (exception != null) {
                onException(exception);
            } else {
                onFinished(result);
            }
        } finally {
            _runner = null;
        }
    }

    /**
     * The work, run on a background thread
     */
    protected abstract Result doInBackground(Params params) throws Exception;

    /**
     * Called on the canceling thread when cancel is asked, so the work can stop its I/O at once
     */
    protected void onCancelRequested() {
    }

    /**
     * Called on the task's thread when the work ended after a cancel
     */
    protected abstract void onCancelled();

    /**
     * Called on the task's thread when the work threw
     */
    protected abstract void onException(Exception exception);

    /**
     * Called on the task's thread when the work ended normally
     */
    protected abstract void onFinished(Result result);
}
