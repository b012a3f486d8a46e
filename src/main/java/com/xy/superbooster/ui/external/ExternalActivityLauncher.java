/*
 * Both start overloads end in one Intent built on the application instance. It always gets
 * NEW_TASK, gets SINGLE_TOP only when reuse is set, and gets extras copied from the bundle when
 * one is given.
 */
package com.xy.superbooster.ui.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xy.superbooster.SuperBoosterApplication;

/**
 * Starts an activity from outside any screen (receivers, scheduled tasks), through the
 * application context in a new task.
 */
public class ExternalActivityLauncher {

    /**
     * Starts the activity with the bundle as its extras (none when null). When reuse is true, an
     * instance already at the top of its task gets the intent in onNewIntent instead of a new
     * instance being made (single top).
     */
    public static void start(Class<? extends Activity> activityClass, Bundle args, boolean reuse) {
        Context context = SuperBoosterApplication.getInstance();
        Intent intent = new Intent(context, activityClass);
        // Needed because the context is the application, not an activity; the platform rejects
        // such a start without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (reuse) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (args != null) {
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start(activityClass, args, true): an open instance is reused.
     */
    public static void start(Class<? extends Activity> activityClass, Bundle args) {
        start(activityClass, args, true);
    }
}
