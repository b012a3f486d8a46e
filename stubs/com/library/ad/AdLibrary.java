// A small stand-in for the ad mediation library, which is not served.
package com.library.ad;

import android.content.Context;

/**
 * Holds the application context that the ad loaders build their SDK objects with.
 */
public class AdLibrary {

    private static Context context;

    private static boolean debug;

    /**
     * Called once from the Application; debug turns the library's log on.
     */
    public static void init(Context ctx, boolean isDebug) {
        context = ctx.getApplicationContext();
        debug = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }
}
