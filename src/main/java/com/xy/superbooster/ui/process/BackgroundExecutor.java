/*
 * Hands PrioritizedTask objects to AsyncTask.THREAD_POOL_EXECUTOR. A task either runs its
 * Runnable, or calls its Callable on the pool thread. In the second case it posts the result and a
 * success flag through DelayedRunner, so the TaskCallback is called on the main thread.
 */
package com.xy.superbooster.ui.process;

import com.xy.superbooster.util.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Runs work off the main thread on the app's own thread pool (AsyncTask.THREAD_POOL_EXECUTOR).
 */
public class BackgroundExecutor {

    public static void execute(PrioritizedTask<?> task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * A unit of background work: either a plain Runnable, or a Callable whose result is handed to
     * a TaskCallback on the main thread.
     */
    public static class PrioritizedTask<T> implements Runnable {
        private final Runnable runnable;
        private final Callable<T> callable;
        private final TaskCallback<T> callback;

        public PrioritizedTask(Runnable runnable) {
            this.runnable = runnable;
            this.callable = null;
            this.callback = null;
        }

        public PrioritizedTask(Callable<T> callable, TaskCallback<T> callback) {
            this.runnable = null;
            this.callable = callable;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The Runnable form has no callback, so it returns right after running; an exception
            // from it is not caught here.
            if (runnable != null) {
                runnable.run();
                return;
            }
            // The defaults stand for a failed call: null and false remain unless call() returns.
            T result = null;
            boolean completed = false;
            try {
                result = callable.call();
                completed = true;
            } catch (Exception e) {
                // Any Exception from the work is printed and becomes a failed result instead of
                // leaving run(); Errors are not caught.
                e.printStackTrace();
            }
            // With no callback the result is dropped.
            if (callback != null) {
                // Copied to final locals so the anonymous Runnable can capture them.
                final T answer = result;
                final boolean succeeded = completed;
                // Posted to the main looper, so onComplete runs on the UI thread after this pool
                // thread has moved on.
                DelayedRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(answer, succeeded);
                    }
                });
            }
        }
    }

    /**
     * Told on the main thread when a task's work is done.
     */
    public interface TaskCallback<T> {
        /**
         * @param result    what the work returned, or null if it threw
         * @param succeeded true when the work ran to its end, false when it threw
         */
        void onComplete(T result, boolean succeeded);

        /**
         * Does nothing; extend it and override what is needed.
         */
        class DefaultTaskCallback<T> implements TaskCallback<T> {
            @Override
            public void onComplete(T result, boolean succeeded) {
            }
        }
    }
}
