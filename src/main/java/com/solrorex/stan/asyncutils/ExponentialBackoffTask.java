/*
 * Loops over the wrapped task's call, and after each failure asks it for getMaxTryCount,
 * shouldRetry and isCancelled to decide whether to sleep and try again. The first success returns
 * at once; the last failure is rethrown unchanged.
 */
package com.solrorex.stan.asyncutils;

/**
 * Runs the call() of an ExponentialBackoffAsyncTask and retries it after a failure, waiting
 * twice as long before each next try.
 *
 * @param <ResultT> The result type of this task.
 */
public class ExponentialBackoffTask<ResultT> implements Task<ResultT> {

    private static final long INITIAL_WAIT_MILLIS = 500;

    private final ExponentialBackoffAsyncTask<ResultT> mAsyncTask;

    public ExponentialBackoffTask(ExponentialBackoffAsyncTask<ResultT> asyncTask) {
        this.mAsyncTask = asyncTask;
    }

    @Override
    public ResultT call() throws Exception {
        long waitMillis = INITIAL_WAIT_MILLIS;
        for (int tryCount = 1; ; tryCount++) {
            try {
                return mAsyncTask.call();
            } catch (Exception e) {
                // The last exception is thrown once no retry is allowed.
                if (tryCount >= mAsyncTask.getMaxTryCount() || !mAsyncTask.shouldRetry(e, tryCount)
                        || mAsyncTask.isCancelled()) {
                    throw e;
                }
            }
            // The waits are 500, 1000, 2000 ms and so on; with a limit of 4 tries the total wait
            // is 3500 ms. An interrupt ends the sleep with InterruptedException, which leaves
            // call.
            Thread.sleep(waitMillis);
            waitMillis *= 2;
        }
    }
}
