package com.xy.superbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.superbooster.AppLifecycleCallbacks;
import com.xy.superbooster.ui.AdLoader;
import com.xy.superbooster.ui.detect.DetectAds;
import com.xy.superbooster.ui.detect.reminder.BoostReminderActivity;
import com.xy.superbooster.ui.exit.ExitAdHelper;
import com.xy.superbooster.ui.external.ExternalActivityLauncher;
import com.xy.superbooster.ui.process.DelayedRunner;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.Logger;
import com.xy.superbooster.util.Preferences;

public class LockReceiver extends BroadcastReceiver {

    private final Runnable reminderTask = new Runnable() {

        @Override
        public void run() {
            int size = RunningAppsCache.getInstance().getApps().size();
            Logger.log("Boost reminder, app list size: " + size);
            // The reminder is shown only when at least 4 running apps are cached.
            if (size >= 4) {
                AdLoader.preloadInterstitials();
                DetectAds.preloadInterstitial();
                ExitAdHelper.preloadExitAds();
                ExternalActivityLauncher.start(BoostReminderActivity.class, null, false);
            }
        }

    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Only the unlock action is handled. Any other action falls through and is ignored.
            switch (intent.getAction()) {
                case Intent.ACTION_USER_PRESENT:
                    // This is the number of milliseconds since the last reminder. The threshold is
                    // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is 2 hours.
                    long sinceLastReminder = System.currentTimeMillis() - Preferences.getBoostReminderTime();
                    boolean intervalPassed = sinceLastReminder >= 2 * 60 * 60 * 1000;
                    // 是否在2小时外,是否开启提醒,是否主程序在前台
                    if (intervalPassed && Preferences.isBoostReminder() && !AppLifecycleCallbacks.isAppInForeground()) {
                        RunningAppsCache.getInstance().refresh();
                        // Cancelling before posting means repeated unlocks within 5 s leave only
                        // one pending task.
                        DelayedRunner.cancel(reminderTask);
                        DelayedRunner.postDelayed(reminderTask, 5000);
                    } else {
                        // The message says the reminder is within the interval, is switched off,
                        // or the main app is in the foreground.
                        Logger.log("reminder BOOST提醒在间隔时间内，提醒为关，主程序正在前台显示");
                    }
                    break;
            }
        }
    }
}
