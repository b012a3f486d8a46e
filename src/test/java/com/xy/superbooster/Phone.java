/*
 * Fills Robolectric's package and activity managers with installed apps, so tests see a phone with
 * other apps on it, and clears or waits for app state that outlives a test. installApp registers a
 * package, its icon and a launcher activity. When asked, it also adds a running service to a
 * static list, and the whole list is handed to the activity manager. That list is tied to the
 * current application context and starts over when a test brings a new one.
 */
package com.xy.superbooster;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;

import com.library.ad.core.AdManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: gives Robolectric's empty device installed apps, some with a running service, as a
 * phone has them.
 */
public class Phone {

    private static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    private static Context servicesOf;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable user app; with running set, it also has a running service. */
    public static void installApp(String packageName, String label, boolean running) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.processName = packageName;
        app.name = label;
        app.nonLocalizedLabel = label;
        // The uid depends on the service count and the name length: in installThreeRunningApps
        // Mail gets 10100+0+16 = 10116, Maps 10100+1+16 = 10117 and Music 10100+2+17 = 10119.
        app.uid = 10100 + services.size() + packageName.length();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).setApplicationIcon(packageName,
                new ColorDrawable(0xFF607D8B + packageName.length() * 0x1020));

        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = app;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        // Registered under both the plain launcher intent and one limited to the package, so a
        // query with or without setPackage finds the app.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(launcher).setPackage(packageName), resolve);

        // The list is static and so outlives a test's application; a new context means a new test,
        // whose activity manager must not see the last test's services.
        if (servicesOf != context()) {
            services.clear();
            servicesOf = context();
        }
        if (running) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = packageName + ":remote";
            // Pids count up from 2000 in install order within one test.
            service.pid = 2000 + services.size();
            service.uid = app.uid;
            service.service = new ComponentName(packageName, packageName + ".Sync");
            services.add(service);
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            // Passes a copy of every service so far, so each running app adds to what the activity
            // manager reports instead of replacing it.
            shadowOf(am).setServices(new ArrayList<>(services));
        }
    }

    /** The three apps that the start and the boost tests list. */
    public static void installThreeRunningApps() {
        installApp("com.example.mail", "Mail", true);
        installApp("com.example.maps", "Maps", true);
        installApp("com.example.music", "Music", true);
    }

    /** Turns the AdMob stand-in's fill off and empties the ad cache, which outlive a test. */
    public static void resetAds() throws Exception {
        com.google.android.gms.ads.AdRequest.setFillForTest(false);
        // The static cache is reached by reflection and cast to a Map; clearing it drops ads
        // loaded by earlier tests.
        Field cache = AdManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits for the app's plain threads (the upgrade check, the uninstall scan) to end. */
    public static void joinAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads started without a name are called Thread-N; each one is joined for at most 5
            // s, and a thread that has already ended returns at once.
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
    }
}
