/*
 * Stores, per Wi-Fi SSID, the time of its last detection in the "Detect" preferences as a string
 * set of "ssid,millis" entries. recordDetect replaces any earlier entry for the SSID, and
 * getRecordedTime reads it back. Both split at the last comma, so SSIDs that contain commas still
 * work.
 */
package com.xy.superbooster.ui.detect;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class DetectTimeRecords {
    private static final SharedPreferences prefs = PrefsHelper.getPrefs("Detect");

    /**
     * Default returned when nothing is stored yet; recordDetect copies it before adding, so this
     * shared set stays empty.
     */
    private static final Set<String> emptyRecords = new HashSet<>();

    private static String formatRecord(String ssid, long time) {
        return ssid + "," + time;
    }

    private static Set<String> getRecords() {
        return PrefsHelper.getValue(prefs, "WIFI_DETECT_TIME_DATA", emptyRecords);
    }


    public static void recordDetect(String ssid) {
        if (TextUtils.isEmpty(ssid)) return;

        // Copied because the set from SharedPreferences must not be modified in place.
        Set<String> records = new HashSet<>(getRecords());

        String previousRecord = null;
        for (String record : records) {
            // The comma right after the SSID must also be the last comma. For example, "a,b,500"
            // matches the SSID "a,b" but not the SSID "a".
            if (record.startsWith(ssid + ",") && record.lastIndexOf(',') == ssid.length()) {
                previousRecord = record;
                break;
            }
        }
        if (!TextUtils.isEmpty(previousRecord)) {
            records.remove(previousRecord);
        }

        records.add(formatRecord(ssid, System.currentTimeMillis()));

        saveRecords(records);
    }

    private static void saveRecords(Set<String> records) {
        PrefsHelper.putValue(prefs, "WIFI_DETECT_TIME_DATA", records);
    }

    public static long getRecordedTime(String ssid) {
        // Stays -1 when no record matches or the time can't be parsed.
        long timeMillis = -1;

        Set<String> records = getRecords();

        for (String record : records) {
            if (!record.startsWith(ssid + ",")) {
                continue;
            }
            String[] parts = splitRecord(record);
            // Matches "a,b,500" to the SSID "a,b" but skips it for "a", since "a" only starts the
            // name.
            if (parts == null || !parts[0].equals(ssid)) {
                continue;
            }
            try {
                // A record ending in a comma splits into one part, so parts[1] throws and the
                // catch moves on to the next record.
                timeMillis = Long.valueOf(parts[1]);
            } catch (Exception e) {
                continue;
            }
            break;
        }

        return timeMillis;
    }

    /**
     * Splits at the last comma, since an SSID may hold commas. Returns null for an empty record
     * or one without a comma.
     */
    private static String[] splitRecord(String record) {
        String[] split = null;

        if (!TextUtils.isEmpty(record)) {
            if (record.contains(",")) {
                // The lookahead matches only a comma with no later comma. For example,
                // "cafe,wifi,500" becomes {"cafe,wifi", "500"}.
                split = record.split(",(?=[^,]*$)");
            }
        }

        return split;
    }
}
