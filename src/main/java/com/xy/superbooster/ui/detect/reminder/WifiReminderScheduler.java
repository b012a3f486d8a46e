/*
 * Decides when Wi-Fi reminders appear and disappear. On connect it opens WifiReminderActivity for
 * a named network only when more than reminderIntervalMs has passed since that network's recorded
 * time. On disconnect it closes the reminder after a one-second delay. Any connect or disconnect
 * first cancels a pending close, so a drop and reconnect within that second leaves the dialog
 * open.
 */
package com.xy.superbooster.ui.detect.reminder;

import android.text.TextUtils;

import com.xy.superbooster.ui.detect.DetectTimeRecords;
import com.xy.superbooster.ui.external.ExternalActivityLauncher;
import com.xy.superbooster.ui.process.DelayedRunner;
import com.xy.superbooster.util.Logger;

class WifiReminderScheduler {

    private volatile static WifiReminderScheduler instance;
    private long reminderIntervalMs = 60 * 60 * 1000;

    private WifiReminderScheduler() {
        //默认一小时，最评多一小时会提醒一次
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    static WifiReminderScheduler getInstance() {
        if (instance == null) {
            synchronized (WifiReminderScheduler.class) {
                if (instance == null) {
                    instance = new WifiReminderScheduler();
                }
            }
        }
        return instance;
    }

    void onWifiConnected(String wifiName) {
        Logger.log("设备连接到Wifi:" + wifiName);
        DelayedRunner.cancel(disconnectRunnable);
        if (!TextUtils.isEmpty(wifiName)) {
            //是不是要弹窗
            long remindTime = DetectTimeRecords.getRecordedTime(wifiName);
            Logger.log("上次提示" + wifiName + "的时间是:" + remindTime);
            // Example: a network recorded 30 minutes ago fails the one-hour test and nothing
            // shows; one recorded 61 minutes ago shows the reminder.
            if (System.currentTimeMillis() - remindTime > reminderIntervalMs) {
                ExternalActivityLauncher.start(WifiReminderActivity.class,
                        WifiReminderActivity.createArguments(wifiName));
            }
        }
    }

    void onWifiDisconnected() {
        DelayedRunner.cancel(disconnectRunnable);
        // Reposting restarts the one-second wait, so repeated disconnect broadcasts send only one
        // close.
        DelayedRunner.postDelayed(disconnectRunnable, 1000L);
    }

    private final Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("设备切换为非WiFi状态");
            WifiReminderActivity.sendCloseBroadcast();
        }
    };
}
