/*
 * Returns the SSID of the current Wi-Fi connection, passed through TextHighlighter.removeSubstring
 * with a double-quote argument, or null when Wi-Fi is disabled.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.util.TextHighlighter;

public class WifiSsidProvider {
    public static String getCurrentSsid() {
        Context context = SuperBoosterApplication.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = null;
        // When Wi-Fi is off, the connection info is not read and null is returned.
        if (wifiManager.isWifiEnabled()) {
            ssid = wifiManager.getConnectionInfo().getSSID();
            ssid = TextHighlighter.removeSubstring(ssid, "\"");
        }
        return ssid;
    }
}
