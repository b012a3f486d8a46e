/*
 * Builds the running-apps list from MainService.getRunningProcesses, filtering through
 * AppItem.systemPackages and the PackageManager, and keeps it in one long-lived ArrayList. refresh
 * does its lookups and sorting on a local list and only then swaps the content, so holders see the
 * old list until a clear followed at once by an addAll. Only getInstance is synchronized; the list
 * itself has no locking.
 */
package com.xy.superbooster.ui.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.service.MainService;
import com.xy.superbooster.ui.AppItem;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Singleton list of the running user apps, one AppItem per package. The same ArrayList is kept for
 * the app's whole life: refresh() rebuilds its content in place, so every holder of getApps() sees
 * the new content.
 */
public class RunningAppsCache {

    private static RunningAppsCache instance;

    private final ArrayList<AppItem> apps = new ArrayList<AppItem>();

    private RunningAppsCache() {
    }

    /**
     * Creates the instance on first use; synchronized so that two first calls on different threads
     * cannot create two instances.
     */
    public static synchronized RunningAppsCache getInstance() {
        if (instance == null) {
            instance = new RunningAppsCache();
        }
        return instance;
    }

    /**
     * The cached list, empty until the first refresh().
     */
    public ArrayList<AppItem> getApps() {
        return apps;
    }

    /**
     * Rebuilds the list from MainService.getRunningProcesses(). A process counts for its first
     * package, or else for its process name up to any ':'. AppItem.systemPackages, system apps and
     * packages that are not installed are left out. The list is sorted with AppItem's compareTo,
     * largest memory first.
     */
    public void refresh() {
        Context context = SuperBoosterApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = MainService.getRunningProcesses();
        ArrayList<AppItem> found = new ArrayList<AppItem>();
        // Names already handled, so a package with several processes appears once, taking the
        // details of its first process in the list.
        HashSet<String> seen = new HashSet<String>();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                String packageName = null;
                // The first package names the process: pkgList {"com.example.a", "com.example.b"}
                // gives com.example.a.
                if (info.pkgList != null && info.pkgList.length > 0) {
                    packageName = info.pkgList[0];
                } else if (info.processName != null) {
                    // Without a package list, "com.example.app:remote" gives com.example.app, and
                    // a name with no colon is used whole.
                    int colon = info.processName.indexOf(':');
                    packageName = colon >= 0 ? info.processName.substring(0, colon) : info.processName;
                }
                if (packageName == null || packageName.length() == 0 || seen.contains(packageName)
                        || AppItem.systemPackages.containsKey(packageName)) {
                    continue;
                }
                // Marked before the PackageManager check, so a package found to be a system app or
                // missing is not looked up again for its other processes.
                seen.add(packageName);
                try {
                    ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                    if (DeviceUtils.isSystemApp(appInfo)) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Packages the PackageManager does not know are skipped.
                    continue;
                }
                // pid, uid and processName come from the first process seen for this package.
                AppItem item = new AppItem(packageName);
                item.pid = info.pid;
                item.uid = info.uid;
                item.processName = info.processName;
                found.add(item);
            }
        }
        // Sorted while still local, so the shared list only ever holds the ordered result.
        Collections.sort(found);
        apps.clear();
        apps.addAll(found);
    }
}
