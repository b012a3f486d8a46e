package com.xy.superbooster.util;

import android.content.Context;

import com.xy.superbooster.ui.AppItem;

import java.util.ArrayList;

public class MiscUtils {

    /**
     * Multiplies by 10 to the power numberDecimalDigits, rounds, and divides back. For example,
     * round(3.14159, 2) gives 314.159, then 314, then 3.14. The int cast limits the scaled value
     * to the int range.
     */
    public static double round(double value, int numberDecimalDigits) {
        int factor = 1;
        for (int i = 0; i < numberDecimalDigits; i++) {
            factor *= 10;
        }
        return (double) (int) Math.round(factor * value) / factor;
    }
    
    private static ArrayList<String> whiteListCache;
    /**
     * The lazily built cache holds only this app's package name, so only this app reads as
     * white-listed. A null appItem gives false.
     */
    public static boolean isWhiteListed(Context context, AppItem appItem) {
        boolean res = false;

        if (appItem != null) {
            if (whiteListCache == null) {
                whiteListCache = new ArrayList<String>();
                whiteListCache.add(context.getPackageName());

            }
            if (whiteListCache.contains(appItem.packageName)) {
                res = true;
            }

        }

        return res;
    }
}
