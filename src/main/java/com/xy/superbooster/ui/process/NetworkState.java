/*
 * Reads the active network through the ConnectivityManager of the application instance.
 * getNetworkType answers at once. checkConnection runs the same lookup on the background pool and
 * reports to a TaskCallback on the main thread.
 */
package com.xy.superbooster.ui.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xy.superbooster.SuperBoosterApplication;

import java.util.concurrent.Callable;

/**
 * The device's active network.
 */
public class NetworkState {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) SuperBoosterApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so both callers see null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The active network's ConnectivityManager type (1 is Wi-Fi, 0 mobile), or -1 when there is
     * none.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * Tests off the main thread whether the active network is connected, and answers on the main
     * thread: true when connected, false when not or when there is no active network.
     */
    public static void checkConnection(BackgroundExecutor.TaskCallback<Boolean> callback) {
        // If the lookup throws, the callback gets null with succeeded false instead of an answer.
        BackgroundExecutor.execute(new BackgroundExecutor.PrioritizedTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                NetworkInfo info = getActiveNetworkInfo();
                // An active network that is still connecting counts as not connected.
                return info != null && info.isConnected();
            }
        }, callback));
    }
}
