/*
 * Thin access to SharedPreferences through the application instance. putValue and getValue pick
 * the typed editor or getter from the runtime type of the value or default. Callers therefore pass
 * a default of the stored type to read a key back.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.superbooster.SuperBoosterApplication;

import java.util.Set;

public class PrefsHelper {
    private static final String packageName = SuperBoosterApplication.getInstance().getPackageName();

    public static SharedPreferences getPrefs(String dataName) {
        Context context = SuperBoosterApplication.getInstance();

        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
    }


    @SuppressWarnings("unchecked")
    public static void putValue(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Set<?>) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            throw new RuntimeException("未知类型,无法存储");
        }
        
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(SharedPreferences prefs, String key, T defValue) {
        if (defValue instanceof String) {
            return (T) prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return (T) (Integer) prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof Float) {
            return (T) (Float) prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return (T) (Long) prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Set<?>) {
            return (T) prefs.getStringSet(key, (Set<String>) defValue);
        } else {
            return null;
        }
    }
}
