/**
 * Stand-in for KJFrame's KJAsyncTask: runs a(params) (doInBackground) on a worker thread and hands
 * its result to a(result) (onPostExecute) on the main thread, unless the task was cancelled.
 */
package org.kymjs.kjframe.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class KJAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private Future<?> future;

    /** doInBackground. */
    protected abstract Result a(Params... params);

    /** onPostExecute: runs on the main thread with the background result. */
    protected void a(Result result) {
    }

    /** cancel(mayInterruptIfRunning): a cancelled task delivers no result. */
    public boolean a(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            return future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    /** execute(params): starts the background work. */
    @SafeVarargs
    public final KJAsyncTask<Params, Progress, Result> d(final Params... params) {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Result result;
                try {
                    result = a(params);
                } catch (final RuntimeException e) {
                    // Surface the failure on the main thread, as an uncaught error would be.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            throw e;
                        }
                    });
                    return;
                }
                if (cancelled) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            a(result);
                        }
                    }
                });
            }
        });
        return this;
    }
}
