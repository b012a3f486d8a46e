/*
 * Keeps a count of this app's activities that are between onStart and onStop, fed by the framework
 * through the single shared instance. isAppInForeground reads that count.
 */
package com.xy.superbooster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so others can tell whether the app is in the foreground.
 * Registered once by SuperBoosterApplication in the main process.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The one instance. The constructor is private, so registration and isAppInForeground always
     * use this object.
     */
    public static final AppLifecycleCallbacks callbacks = new AppLifecycleCallbacks();

    /**
     * Activities between onStart and onStop. Only touched on the main thread.
     */
    private int startedCount = 0;

    private AppLifecycleCallbacks() {
    }

    /**
     * True while at least one activity of this app is started (visible).
     */
    public static boolean isAppInForeground() {
        return callbacks.startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero keeps an unmatched stop from driving the count negative. A negative
        // count would make isAppInForeground report false after a later start: for example, count
        // 0, then a stop, then a start gives 1, not 0.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
