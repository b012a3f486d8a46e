/*
 * Static access to three SharedPreferences files: app settings, the package white list, and stored
 * package sizes. The settings and size files are opened when the class initializes, through the
 * application instance. The white-list file is opened lazily from whatever Context reaches a
 * white-list method first. The white list stores each package name as both key and value, so
 * adding a name twice keeps a single entry. Most setters write with apply, so the new value is
 * visible to reads at once and reaches disk asynchronously.
 */
package com.xy.superbooster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.superbooster.SuperBoosterApplication;

import java.util.ArrayList;
import java.util.Collection;

public class Preferences {

    /**
     * Created during class initialization, which requires the application instance to exist before
     * any method here is first called.
     */
    private static SharedPreferences appPrefs = SuperBoosterApplication.getInstance().getSharedPreferences("app_setting_preference",
            Context.MODE_PRIVATE);
            
    /**
     * Every white-list method opens this file itself if it is still null, so none of them depends
     * on another being called first.
     */
    private static SharedPreferences whiteListPrefs;
    
    private static final SharedPreferences uninstallPrefs = SuperBoosterApplication
            .getInstance().getSharedPreferences("uninstall_list_preference", Context.MODE_PRIVATE);

    /**
     * Defaults to true until the user turns the reminder off.
     */
    public static boolean isBoostReminder() {
        return appPrefs.getBoolean("BOOST_REMINDER", true);
    }

    /**
     * The context argument is not used; the value goes to the settings file.
     */
    public static void setOldVersionCode(Context context, int oldVersionCode) {
        appPrefs.edit().putInt("key_old_versioncode", oldVersionCode).apply();
    }

    public static int getOldVersionCode(Context context) {
        return appPrefs.getInt("key_old_versioncode", 0);
    }

    public static void setCurrentVersionCode(Context context, int versionCode) {
        appPrefs.edit().putInt("key_current_versioncode", versionCode).apply();
    }

    public static int getCurrentVersionCode(Context context) {
        return appPrefs.getInt("key_current_versioncode", 0);
    }

    public static void setGuideScore(Context context, boolean guideScore) {
        appPrefs.edit().putBoolean("guide_score", guideScore).apply();
    }

    public static boolean isGuideScore(Context context) {
        return appPrefs.getBoolean("guide_score", false);
    }

    public static boolean isUninstallReminder(Context context) {
        return appPrefs.getBoolean("UNINSTALL_REMINDER", true);
    }

    public static void setUninstallReminder(Context context, boolean enabled) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("UNINSTALL_REMINDER", enabled);
        editor.apply();
    }

    public static boolean isRealTime(Context context) {
        return appPrefs.getBoolean("REAL_TIME", true);
    }

    public static void setRealTime(Context context, boolean enabled) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("REAL_TIME", enabled);
        editor.apply();
    }

    public static boolean isWifiReminder() {
        return appPrefs.getBoolean("WIFI_REMINDER", true);
    }

    public static void setWifiReminder(boolean enabled) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("WIFI_REMINDER", enabled);
        editor.apply();
    }

    public static void setBoostReminder(boolean enabled) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("BOOST_REMINDER", enabled);
        editor.apply();
    }

    public static boolean isWeatherFloating() {
        return appPrefs.getBoolean("WEATHER_FLOATING", true);
    }

    public static void setWeatherFloating(boolean enabled) {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("WEATHER_FLOATING", enabled);
        editor.apply();
    }

    public static int getSelfAdIndex() {
        return appPrefs.getInt("SELF_AD_INDEX", 0);
    }

    public static void setSelfAdIndex(int index) {
        appPrefs.edit().putInt("SELF_AD_INDEX", index).apply();
    }

    public static void setCleanMemory(int option) {
        appPrefs.edit().putInt("clean_memory", option).apply();
    }

    /**
     * Keyed by package name. Returns 0 when no size is stored for that package.
     */
    public static long getPackageSize(String appPackageName) {
        return uninstallPrefs.getLong(appPackageName, 0);
    }

    public static long getLastBoostTime() {
        return appPrefs.getLong("last_boost_time", 0);
    }

    public static void setLastBoostTime() {
        // Stores the current time in milliseconds. DeviceUtils.isRecentlyBoosted compares against
        // it with a 20-second window.
        appPrefs.edit().putLong("last_boost_time", System.currentTimeMillis()).apply();
    }

    public static void setBoostReminderTime() {
        appPrefs.edit().putLong("BOOST_REMINDER_TIME", System.currentTimeMillis()).apply();
    }

    public static long getBoostReminderTime() {
        return appPrefs.getLong("BOOST_REMINDER_TIME", 0);
    }

    public static void addToWhiteList(Context context, String packageName) {
        // Null names are ignored. Using the name as both key and value means re-adding a name only
        // overwrites its entry.
        if (packageName != null) {
            if (whiteListPrefs == null) {
                whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = whiteListPrefs.edit();
            editor.putString(packageName, packageName);
            editor.apply();
        }
    }

    public static void addSelfToWhiteList(Context context) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = whiteListPrefs.edit();
        String packageName = context.getPackageName();
        editor.putString(packageName, packageName);
        editor.apply();
    }

    public static void removeFromWhiteList(Context context, String packageName) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = whiteListPrefs.edit();
        // Removing a name that is not present leaves the file unchanged.
        editor.remove(packageName);
        editor.apply();
    }

    public static boolean isInWhiteList(Context context, String packageName) {
        if (packageName != null) {
            if (whiteListPrefs == null) {
                whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
            }

            // Membership is checked by key.
            return whiteListPrefs.contains(packageName);
        }
        return false;
    }

    public static ArrayList<String> getWhiteList(Context context) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }
        ArrayList<String> whiteList = new ArrayList<>();
        // The cast holds because, in this class, this file is written only with putString. getAll
        // gives its values in no defined order.
        Collection<String> collection = (Collection<String>) whiteListPrefs.getAll().values();

        for (String entry : collection) {
            whiteList.add(entry);
        }
        return whiteList;
    }

    public static void setPackageSize(String appPackageName, long packageSize) {
        SharedPreferences.Editor editor = uninstallPrefs.edit();
        // Keyed by package name; getPackageSize returns 0 for unknown names.
        editor.putLong(appPackageName, packageSize);
        editor.apply();
    }

    public static void removePackageSize(String appPackageName) {
        SharedPreferences.Editor editor = uninstallPrefs.edit();
        editor.remove(appPackageName);
        editor.apply();
    }

    public static void setLastUsedMemory(int memory) {
        // DeviceUtils.getUsedMemoryMb returns this value directly when it is positive and a boost
        // happened within the last 20 seconds.
        appPrefs.edit().putInt("last_used_memory", memory).apply();
    }

    public static int getLastUsedMemory() {
        return appPrefs.getInt("last_used_memory", 0);
    }
}
