/*
 * Submits a Task to a shared thread pool and posts its result or exception to the main looper,
 * where the hooks run unless the task was cancelled. execute() runs this object's own call().
 * execute(Task) runs another task instead, while the hooks of this object still handle the
 * outcome. The future from the last execute is kept so that cancelInterrupt can interrupt it.
 */
package com.solrorex.stan.asyncutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs call() on a background thread. onPreExecute runs on the calling thread before it;
 * onSuccess or onException, then onFinally, run on the main thread after it. Once cancelled,
 * none of these three hooks is called any more.
 *
 * @param <ResultT> The result type of this task.
 */
public abstract class AsyncTask<ResultT> implements Task<ResultT> {

    /**
     * A cached pool creates a new thread whenever none is idle, so tasks started together run in
     * parallel instead of waiting in a queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * volatile because cancelInterrupt may be called from any thread, while the flag is read on
     * the main thread in deliver.
     */
    private volatile boolean mCancelled;

    private Future<?> mFuture;

    @Override
    public abstract ResultT call() throws Exception;

    protected void onPreExecute() {
    }

    protected void onSuccess(ResultT result) {
    }

    protected void onException(Exception e) {
    }

    /**
     * Runs after onSuccess and after onException.
     */
    protected void onFinally() {
    }

    public AsyncTask<ResultT> execute() {
        return execute(this);
    }

    /**
     * Runs the given task instead of call(), with the hooks of this AsyncTask.
     *
     * @return this
     */
    public AsyncTask<ResultT> execute(final Task<ResultT> task) {
        onPreExecute();
        // Bound to the main looper whatever thread calls execute, so the hooks after the call
        // always run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                ResultT result = null;
                Exception exception = null;
                try {
                    result = task.call();
                } catch (Exception e) {
                    exception = e;
                }
                deliver(handler, result, exception);
            }
        });
        return this;
    }

    private void deliver(Handler handler, final ResultT result, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so a cancel that comes after the
                // worker finished but before this runnable runs still suppresses every hook.
                if (mCancelled) {
                    return;
                }
                try {
                    if (exception == null) {
                        onSuccess(result);
                    } else {
                        onException(exception);
                    }
                } finally {
                    // In finally so it runs even when onSuccess or onException throws; that
                    // exception still propagates on the main thread afterwards.
                    onFinally();
                }
            }
        });
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Cancels the task and interrupts its thread if it is running.
     */
    public void cancelInterrupt() {
        // The flag is set before the interrupt, so a worker woken by the interrupt already sees
        // the task as cancelled.
        mCancelled = true;
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }
}
