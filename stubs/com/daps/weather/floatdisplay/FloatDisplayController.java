// Stand-in for the DAP weather SDK, which is not served: it shows nothing and keeps what it is told.
package com.daps.weather.floatdisplay;

import android.content.Context;

/**
 * The floating weather window's switch. It is kept and read back; no window is shown.
 */
public class FloatDisplayController {

    private static boolean floatSearchWindowShown;

    // Taken by BaiduAdInitializer and SettingActivity for turning the floating weather window on or off.
    public static void setFloatSerachWindowIsShow(Context context, boolean show) {
        floatSearchWindowShown = show;
    }

    // Reads back the last switch set with setFloatSerachWindowIsShow (false before any).
    public static boolean isFloatSerachWindowShow(Context context) {
        return floatSearchWindowShown;
    }
}
