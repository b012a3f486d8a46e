package com.xy.superbooster.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.ad.realtime.RealtimeAdLoader;
import com.xy.superbooster.ad.realtime.RealtimeProtectionActivity;
import com.xy.superbooster.ad.uninstall.PackageSizeCalculator;
import com.xy.superbooster.ad.uninstall.UninstallActivity;
import com.xy.superbooster.ui.external.ExternalActivityLauncher;
import com.xy.superbooster.util.Logger;
import com.xy.superbooster.util.Preferences;

/**
 * Reacts to apps being installed or removed. Events for this app's own package are ignored.
 */
public class GeneralReceiver extends BroadcastReceiver {

    private void showRealtimeProtection(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("realtime_pkgname", packageName);
        ExternalActivityLauncher.start(RealtimeProtectionActivity.class, bundle, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Assumes the intent carries a data URI. For package broadcasts the scheme-specific
            // part is the package name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            // The check uses contains, so any package name that contains this app's package name
            // is skipped too.
            if (!TextUtils.isEmpty(packageName) && packageName.contains(context.getPackageName())) {
                return;
            }
            final PackageManager packageManager = SuperBoosterApplication.getInstance().getPackageManager();

            final boolean uninstallReminder = Preferences.isUninstallReminder(context);

            if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                // 应用安装
                if (uninstallReminder) {
                    // onReceive runs on the main thread, so the package size is computed on a
                    // separate thread. Failures, such as the package no longer existing, are only
                    // printed.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                                PackageSizeCalculator sizeCalculator = new PackageSizeCalculator(packageInfo.applicationInfo);
                                sizeCalculator.fetchSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });
                    thread.start();
                }
                // This runs whether or not the uninstall reminder is on. Any exception is
                // swallowed so the receiver does not crash.
                try {
                    if (Preferences.isRealTime(context)) {
                        RealtimeAdLoader.preloadAds();
                        showRealtimeProtection(packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
                // 应用卸载
                boolean dataRemoved = intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false);
                Logger.log("uninstall packageName： " + packageName + " isRealRemove: " + dataRemoved);
                if (dataRemoved) {
                    Logger.log("uninstall reminder setting is: " + uninstallReminder);
                    if (uninstallReminder) {
                        // The Handler is bound to the thread running onReceive, so the task runs
                        // there 3.5 s later.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // The value stored for this package is cast to int and passed on
                                // as the size. It is removed afterwards so it is reported only
                                // once.
                                int size = (int) Preferences.getPackageSize(packageName);
                                Logger.log("uninstall packageName: " + packageName + " , size: " + size);
                                Preferences.removePackageSize(packageName);
                                Bundle bundle = new Bundle();
                                bundle.putInt("pkgsize", size);
                                ExternalActivityLauncher.start(UninstallActivity.class, bundle);
                            }

                        }, 3500);
                    }
                }
            }
        }
    }
}
