// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.log;

import android.util.Log;

import com.library.ad.AdLibrary;

public class AdLogger {

    private static final String TAG = "AdLibrary";

    /**
     * Writes to the debug log only when the library was initialised with debug on.
     */
    public static void log(String message) {
        if (AdLibrary.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
