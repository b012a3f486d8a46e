// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * True when the package manager knows the package.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
