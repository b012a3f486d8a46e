/*
 * Turns Wi-Fi network state broadcasts into scheduler calls, but only while the Wi-Fi reminder
 * preference is on. A connected state with a non-empty network name goes to onWifiConnected, and a
 * disconnected state goes to onWifiDisconnected. Other states, missing extras, an empty BSSID or
 * missing NetworkInfo are ignored.
 */
package com.xy.superbooster.ui.detect.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.xy.superbooster.util.Preferences;
import com.xy.superbooster.util.TextHighlighter;

public class WifiStateChangeMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (!Preferences.isWifiReminder()) {
            return;
        }
        String bssid = extras.getString(WifiManager.EXTRA_BSSID);
        NetworkInfo networkInfo = extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
        if (TextUtils.isEmpty(bssid) || networkInfo == null) {
            return;
        }
        NetworkInfo.State state = networkInfo.getState();
        if (state == NetworkInfo.State.CONNECTED) {
            WifiInfo wifiInfo = extras.getParcelable(WifiManager.EXTRA_WIFI_INFO);
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // getSSID wraps UTF-8 names in double quotes; removing them turns "HomeNet" with
                // quotes into HomeNet, the plain name used as the record key and in the title.
                ssid = TextHighlighter.removeSubstring(ssid, "\"");
                if (!TextUtils.isEmpty(ssid)) {
                    WifiReminderScheduler.getInstance().onWifiConnected(ssid);
                }
            }
        } else if (state == NetworkInfo.State.DISCONNECTED) {
            WifiReminderScheduler.getInstance().onWifiDisconnected();
        }
    }
}
