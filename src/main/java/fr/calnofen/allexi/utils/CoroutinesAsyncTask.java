/*
 * Runs one piece of work on a pooled worker thread and hands its result back on the main thread.
 * execute calls onPreExecute synchronously, then submits a job that calls doInBackground unless
 * cancel came first. That job posts onPostExecute or onCancelled through a Handler bound to the
 * main Looper. The cancelled flag and the worker reference are volatile because cancel, the pool
 * job and the posted callback may each run on a different thread.
 */
package fr.calnofen.allexi.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replaces the deprecated AsyncTask: onPreExecute runs at once on the calling thread (the main
 * thread for every caller), doInBackground on a worker thread, then onPostExecute, or onCancelled
 * when cancel was called, back on the main thread. Each task is meant to be executed once.
 */
public abstract class CoroutinesAsyncTask<Params, Progress, Result> {

    /**
     * Shared by all the tasks. Daemon threads, so a pending task never keeps the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "CoroutinesAsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The task name given to the constructor, used as the log tag.
     */
    protected final String TAG;

    /**
     * Set by cancel or by a RuntimeException in doInBackground and never reset, so a cancelled
     * task stays cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * Holds the pool thread from just before doInBackground until its finally block, the only
     * window in which cancel can interrupt it.
     */
    private volatile Thread worker;

    public CoroutinesAsyncTask(String taskName) {
        TAG = taskName;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * Called instead of onPostExecute once cancel was called, with what doInBackground returned
     * (null if it did not run or threw).
     */
    protected void onCancelled(Result result) {
    }

    /**
     * The array is handed unchanged to doInBackground, so its runtime type stays the caller's.
     */
    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(() -> {
            Result result = null;
            // A cancel that lands before the job starts skips doInBackground, so onCancelled then
            // receives null.
            if (!cancelled) {
                worker = Thread.currentThread();
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and turned into a cancellation, so the main
                    // thread gets onCancelled(null); other Throwables are not caught here.
                    Utils.INSTANCE.loge(TAG, "Erreur dans la tâche de fond : " + e.getMessage());
                    cancelled = true;
                } finally {
                    worker = null;
                    // A cancel(true) may have interrupted this pooled thread: clear the flag.
                    Thread.interrupted();
                }
            }
            final Result finalResult = result;
            // cancelled is read again on the main thread, so a cancel made after doInBackground
            // returned still sends the result to onCancelled.
            mainHandler.post(() -> {
                if (cancelled) {
                    onCancelled(finalResult);
                } else {
                    onPostExecute(finalResult);
                }
            });
        });
    }

    /**
     * Returns false if the task was already cancelled. With mayInterruptIfRunning a running
     * doInBackground is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        Thread running = worker;
        // A task that cancels itself from inside doInBackground is not interrupted, so its own
        // running code is left undisturbed.
        if (mayInterruptIfRunning && running != null && running != Thread.currentThread()) {
            running.interrupt();
        }
        return true;
    }
}
