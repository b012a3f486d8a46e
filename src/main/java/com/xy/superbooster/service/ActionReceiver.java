package com.xy.superbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.xy.superbooster.SuperBoosterApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives in-process local broadcasts and hands each registered action to every listener. Each
 * instance can only be registered once at a time.
 */
public class ActionReceiver extends BroadcastReceiver {

    private final Set<String> actions = new HashSet<>();
    private final List<ActionListener> listeners = new ArrayList<>();

    public ActionReceiver(ActionListener... listeners) {
        Collections.addAll(this.listeners, listeners);
    }

    public static void sendBroadcast(String action) {
        LocalBroadcastManager.getInstance(SuperBoosterApplication.getInstance()).sendBroadcast(new Intent(action));
    }

    public void unregister() {
        // Calling unregister on a receiver that was never registered does nothing. Unregistering
        // also drops the listeners, so registering again delivers to no one.
        if (!actions.isEmpty()) {
            LocalBroadcastManager.getInstance(SuperBoosterApplication.getInstance()).unregisterReceiver(this);
            actions.clear();
            listeners.clear();
        }
    }

    public void register(String... actions) {
        if (actions.length == 0) {
            // The message says at least one action is required.
            throw new IllegalArgumentException("参数错误,至少需要添加一条action");
        }
        if (!this.actions.isEmpty()) {
            // The message says a receiver must not be registered twice. IllegalAccessError is an
            // Error, not an Exception, so catch (Exception) will not catch it.
            throw new IllegalAccessError("监听器不允许重复注册");
        }
        Collections.addAll(this.actions, actions);
        IntentFilter intentFilter = new IntentFilter();
        for (String action : this.actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(SuperBoosterApplication.getInstance()).registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (actions.contains(action)) {
            for (ActionListener listener : listeners) {
                // The extras may be null. sendBroadcast here never attaches any.
                listener.onAction(context, action, intent.getExtras());
            }
        }
    }

    public interface ActionListener {
        void onAction(Context context, String action, Bundle data);
    }
}
