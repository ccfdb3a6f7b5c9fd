package com.solrorex.stan.asyncutils;

/**
 * An async task that performs an task asynchronously and retries the task when
 * it failed.
 *
 * @param <ResultT> The result type of this task.
 */
abstract public class ExponentialBackoffAsyncTask<ResultT> extends AsyncTask<ResultT> {

    public static final int DEFAULT_MAX_TRY_COUNT = 3;

    /**
     * Determines whether the task will be retried when it throws an exception.
     *
     * @param e          An exception thrown from the task.
     * @param tryCount   The number of tries made so far.
     * @return Whether to retry the task.
     */
    protected boolean shouldRetry(Exception e, int tryCount) {
        // The exception is ignored by default. With the default of 3, a retry happens only while
        // fewer than 3 tries have been made, so at most 3 tries.
        return tryCount < getMaxTryCount();
    }

    /**
     * The maximum number of times to try this task.
     *
     * @return The maximum try count.
     */
    protected int getMaxTryCount() {
        return DEFAULT_MAX_TRY_COUNT;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ExponentialBackoffAsyncTask<ResultT> execute() {
        // Wraps this task in an ExponentialBackoffTask before handing it on.
        return execute(new ExponentialBackoffTask<ResultT>(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public ExponentialBackoffAsyncTask<ResultT> execute(Task<ResultT> task) {
        return (ExponentialBackoffAsyncTask<ResultT>) super.execute(task);
    }
}
