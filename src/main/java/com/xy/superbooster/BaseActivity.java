/*
 * Gives the app's screens a main-looper Handler for delayed work and, whenever content is set,
 * hooks the layout's ic_go_up view to finish(). postDelayed and removeCallbacks share the one
 * private handler, so a task can only be removed through the same activity that posted it.
 */
package com.xy.superbooster;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's own screens. It runs delayed tasks on the main looper and lets the header's up
 * arrow (ic_go_up) close the screen.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread after the delay. Pending tasks are not removed on destroy;
     * a screen that posts them removes them itself.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Called after every setContentView. A layout with an up arrow gets it wired to finish(); the
     * screens themselves only make it visible.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View goUp = findViewById(R.id.ic_go_up);
        // Layouts without the up arrow are left alone, since findViewById returns null for them.
        if (goUp != null) {
            goUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
