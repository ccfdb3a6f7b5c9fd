/*
 * Unit of work that AsyncTask.execute(Task) runs on its worker thread; an exception thrown by call
 * is passed to onException.
 */
package com.solrorex.stan.asyncutils;

/**
 * A piece of work that an AsyncTask runs off the main thread.
 *
 * @param <ResultT> The result type of this task.
 */
public interface Task<ResultT> {

    ResultT call() throws Exception;
}
