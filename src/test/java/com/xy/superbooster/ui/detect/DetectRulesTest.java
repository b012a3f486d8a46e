/*
 * Robolectric tests for the Wi-Fi encryption check and the per-network detection records. Wi-Fi is
 * set up with NetworkDetectTest.joinWifi and saved, then WifiChecks.isWifiSecured is asked. The
 * stored record set is reached through DetectResultScreenTest.prefs. Every joinWifi saves one more
 * network, so later cases run with the earlier networks still saved.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.xy.superbooster.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

import static com.xy.superbooster.ui.detect.NetworkDetectTest.joinWifi;
import static com.xy.superbooster.ui.detect.NetworkDetectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the detection rests on: when Wi-Fi counts as encrypted, and the per-network records.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectRulesTest {

    @Test
    public void wifiIsSecuredWhenItsSavedNetworkUsesAKey() {
        // Each of the three key management kinds must count as secured on its own.
        for (int key : new int[]{WifiConfiguration.KeyMgmt.WPA_PSK, WifiConfiguration.KeyMgmt.WPA_EAP,
                WifiConfiguration.KeyMgmt.IEEE8021X}) {
            joinWifi("Key" + key, saved(key));
            assertTrue("key " + key, WifiChecks.isWifiSecured());
        }
        WifiConfiguration wep = new WifiConfiguration();
        // A WEP key with no key management bit set must also count as secured.
        wep.wepKeys[0] = "\"abcde\"";
        joinWifi("Wep", wep);
        assertTrue(WifiChecks.isWifiSecured());

        // A configuration with no key and no key management bit is open.
        joinWifi("Open", new WifiConfiguration());
        assertFalse(WifiChecks.isWifiSecured());

        // A secured network saved under the same name is not the one connected to.
        WifiConfiguration twin = saved(WifiConfiguration.KeyMgmt.WPA_PSK);
        twin.SSID = "\"Twin\"";
        ((WifiManager) Phone.context().getSystemService(Context.WIFI_SERVICE)).addNetwork(twin);
        joinWifi("Twin", new WifiConfiguration());
        assertFalse(WifiChecks.isWifiSecured());
    }

    @Test
    public void detectTimeRecordsKeepOneRecordPerSsid() throws Exception {
        DetectTimeRecords.recordDetect("Lab");
        DetectTimeRecords.recordDetect("Lab2");
        long first = DetectTimeRecords.getRecordedTime("Lab");
        // The sleep makes the second Lab record carry a later clock value than the first.
        Thread.sleep(5);
        DetectTimeRecords.recordDetect("Lab");
        // Recording an empty SSID must leave no record; the last assertion checks this.
        DetectTimeRecords.recordDetect("");

        assertTrue(DetectTimeRecords.getRecordedTime("Lab") > first);
        assertTrue(DetectTimeRecords.getRecordedTime("Lab2") > 0);
        // La is a prefix of Lab and Lab2 but must not match either.
        assertEquals(-1, DetectTimeRecords.getRecordedTime("La"));
        Set<String> records = DetectResultScreenTest.prefs(DetectTimeRecords.class, "prefs")
                .getStringSet("WIFI_DETECT_TIME_DATA", Collections.<String>emptySet());
        // Records are strings that start with the SSID and a comma, so "Lab," does not also match
        // Lab2. Lab must appear once even though it was recorded twice.
        assertEquals(1, count(records, "Lab,"));
        assertEquals(1, count(records, "Lab2,"));
        // A record starting with a comma would be one for the empty SSID.
        assertEquals(0, count(records, ","));
    }

    private static int count(Set<String> records, String prefix) {
        int n = 0;
        for (String record : records) {
            n += record.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
