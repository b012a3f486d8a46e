package com.xy.superbooster.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener only when the connected state changes, not on every connectivity broadcast.
 */
public class ConnectivityMonitor {
    private final Context appContext;
    private final ConnectivityListener listener;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The connectivity broadcast is sticky, so registering delivers it at once. Because
            // register records the current state first, that delivery fires the listener only if
            // the state differs.
            boolean wasConnected = connected;
            connected = isNetworkConnected(context);
            if (wasConnected != connected) {
                listener.onConnectivityChanged(connected);
            }
        }
    };
    private boolean connected;
    private boolean hasNetworkPermission;
    private boolean registered;

    public ConnectivityMonitor(Context context, ConnectivityListener listener) {
        // Registers on the application context so the receiver is not tied to an Activity's
        // lifetime.
        appContext = context.getApplicationContext();
        this.listener = listener;
        // Without ACCESS_NETWORK_STATE, register and unregister do nothing and the listener is
        // never called.
        hasNetworkPermission = context
                .checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void register() {
        // Calling register again while registered does nothing.
        if (!hasNetworkPermission || registered) {
            return;
        }
        connected = isNetworkConnected(appContext);
        appContext.registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void unregister() {
        if (!registered || !hasNetworkPermission) {
            return;
        }
        appContext.unregisterReceiver(connectivityReceiver);
        registered = false;
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
