/*
 * One static main-looper Handler sits behind post, postDelayed and cancel. A task posted from any
 * thread runs on the UI thread, and can be cancelled by passing the same Runnable object.
 */
package com.xy.superbooster.ui.process;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, now or after a delay, from any thread.
 */
public class DelayedRunner {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes every pending run of this task. A task that is not pending is ignored.
     */
    public static void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
