/*
 * Sets up the app when a process starts: it records itself as a process-wide singleton, and only
 * when the current process name equals the package name does it go further. In that case it
 * registers lifecycle callbacks, starts the main service, runs the version-upgrade check on a
 * background thread and initializes the ad libraries. It then listens for system-dialog-close
 * broadcasts and, when the uninstall reminder preference is on, starts a background scan of
 * launcher app sizes. Other processes of the app only set the singleton. A home-key broadcast sets
 * a static flag that other code can read.
 */
package com.xy.superbooster;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.xy.superbooster.ad.baidu.BaiduAdInitializer;
import com.xy.superbooster.ad.uninstall.PackageSizeCalculator;
import com.xy.superbooster.service.MainService;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Logger;
import com.xy.superbooster.util.Preferences;

import java.util.List;

public class SuperBoosterApplication extends Application{
	
    /**
     * Set to true by the receiver when a system-dialog close carries the reason "homekey"; nothing
     * in this class sets it back to false.
     */
    public static boolean isHomeKeyPressed = false;

	
	/**
	 * Filled by the upgrade thread from the package manager. It stays -1 if that lookup throws,
	 * and -1 is not greater than any stored version code of zero or more, so the upgrade branch is
	 * skipped.
	 */
	private int appVersionCode = -1;

	private static SuperBoosterApplication instance = null;

	private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				return;
			}
			
			// getStringExtra is wrapped in a try so a malformed extras bundle only logs a stack
			// trace and leaves reason null, which fails the homekey check.
			String reason = null;
			try {
				reason = intent.getStringExtra("reason");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.equals(reason, "homekey")) {
				Logger.log("BoosterTask_11", "SuperBoosterApplication homekey");
				isHomeKeyPressed = true;
			}
		}
	};
	
	public static synchronized SuperBoosterApplication getInstance() {
		return instance;
	}

    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        // Dereferences instance, so setInstance must have run first, as onCreate does before
        // calling this. Returns null when no running process matches this pid.
        ActivityManager manager = (ActivityManager) instance.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

	private static synchronized void setInstance(SuperBoosterApplication instance) {
		SuperBoosterApplication.instance = instance;
	}
	
	/**
	 * 升级时需要做的事情
	 */
	private void upgradeIfNeeded() {
		new Thread() {
			@Override
			public void run() {
				final Context ctx = getApplicationContext();
				PackageManager pm = getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo("com.xy.superbooster", 0);
					appVersionCode = pi.versionCode;
				} catch (Exception ex) {

				}
		
				int oldVersionCode = Preferences.getOldVersionCode(ctx);
				int currentVersionCode = Preferences.getCurrentVersionCode(ctx);
				if (appVersionCode > currentVersionCode) {
					// This reduces to currentVersionCode != 0: the previous version is recorded only
					// when one was stored before, not on first install. Example: installed 12, stored
					// 10 gives old=10, current=12.
					if ((currentVersionCode != 0 || oldVersionCode != 0) && (currentVersionCode != 0)) {
						Preferences.setOldVersionCode(ctx, currentVersionCode);
					}
					DeviceUtils.initWhiteList(ctx);
					Preferences.setCurrentVersionCode(ctx, appVersionCode);
				}
				// Runs on every start, not just after an upgrade.
				DeviceUtils.refreshInstalledPackages(ctx);
			}
		}.start();
	}
    /**
     * Walks every launcher activity and starts a size fetch for each one that is left. It skips
     * entries with missing activity or application info, packages whose calculator reports no
     * info, and this app itself. A package with several launcher activities is visited once per
     * activity.
     */
    private void fetchInstalledAppSizes() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherActivities = getPackageManager().queryIntentActivities(
                mainIntent, 0);
        for (ResolveInfo resolveInfo : launcherActivities) {
            if (resolveInfo == null
                    || resolveInfo.activityInfo == null
                    || resolveInfo.activityInfo.applicationInfo == null) {
                continue;
            }
            PackageSizeCalculator sizeCalculator =
                    new PackageSizeCalculator(resolveInfo.activityInfo.applicationInfo);
            if (!sizeCalculator.hasInfo
                    || resolveInfo.activityInfo.applicationInfo.packageName
                            .equals(getPackageName())) {
                continue;
            }
            sizeCalculator.fetchSize();
        }
    }

    public void startUninstallScan() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                fetchInstalledAppSizes();
            }

        }).start();
    }

	@Override
	public void onCreate() {
		super.onCreate();
		setInstance(this);
        // Comparing against the process name makes the setup below run only in the main process; a
        // service or other process of the same app skips it.
        if (getPackageName().equals(getCurrentProcessName())) {
            registerActivityLifecycleCallbacks(AppLifecycleCallbacks.callbacks);

            startService(MainService.newIntent(this));

            upgradeIfNeeded();
            com.library.ad.AdLibrary.init(this, false);

            BaiduAdInitializer.initAdSdks(this);
            
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeDialogReceiver, intentFilter);

            if (Preferences.isUninstallReminder(this)) {
                startUninstallScan();
            }
        }
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
        
        unregisterReceiver(closeDialogReceiver);
    }

}
