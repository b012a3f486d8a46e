/*
 * Writes the current wall-clock time in milliseconds under "DETECT_TIME" in the "Setting"
 * preferences.
 */
package com.xy.superbooster.ui.detect;

import android.content.SharedPreferences;

public class DetectTimeStore {
    private static final SharedPreferences settingsPrefs = PrefsHelper.getPrefs("Setting");

    public static void saveDetectTime() {
        long time = System.currentTimeMillis();
        PrefsHelper.putValue(settingsPrefs, "DETECT_TIME", time);
    }
}
