/*
 * Decides whether the current Wi-Fi network is secured by finding its saved configuration, matched
 * on SSID and network id, and checking its key management and WEP key.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xy.superbooster.SuperBoosterApplication;

import java.util.List;

class WifiChecks {



    static boolean isWifiSecured() {
        boolean isSecured = false;
        Context context = SuperBoosterApplication.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Can be null, for instance while Wi-Fi is off; the method then returns false.
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        if (wifiConfigurations != null) {
            for (WifiConfiguration wifiConfig : wifiConfigurations) {
                // Quotes are stripped from both sides because Android wraps UTF-8 SSIDs in double
                // quotes.
                String configuredSSID = wifiConfig.SSID.replace("\"", "");
                String currentSSID = wifiInfo.getSSID().replace("\"", "");

                // Both SSID and network id must match, so a saved network that merely shares the
                // name is not taken.
                if (currentSSID.equals(configuredSSID) &&
                        wifiInfo.getNetworkId() == wifiConfig.networkId) {

                    // Secured means WPA personal, WPA enterprise or 802.1X key management, or a
                    // WEP key in slot 0. An open network with none of these returns false.
                    isSecured = wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ||
                            wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                            wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ||
                            wifiConfig.wepKeys[0] != null;
                    break;
                }
            }
        }
        return isSecured;
    }

    static boolean isArpSecure() {
        return true;
    }
    static boolean isDnsSecure() {
        return true;
    }
    static boolean isSignalSecure() {
        return true;
    }
    static boolean isSslSecure() {
        return true;
    }

}
