/*
 * Robolectric tests of what SuperBoosterApplication.onCreate sets up. They cover the lifecycle
 * callbacks, the MainService start, the ad library context, home-key detection from
 * ACTION_CLOSE_SYSTEM_DIALOGS, version-code bookkeeping, the app-size scan gated by the uninstall
 * reminder, doing nothing outside the main process, and MainService's foreground start with
 * GrayInnerService. onCreate has already run once before each test. restart runs it again, and
 * awaitAppThreads joins the threads it started and drains the main looper so their effects are
 * visible. isHomeKeyPressed is static, so tearDown resets it for the next test.
 */
package com.xy.superbooster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;

import com.library.ad.AdLibrary;
import com.xy.superbooster.service.MainService;
import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final SuperBoosterApplication app = (SuperBoosterApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        // Lets the threads from the runner's own onCreate finish before any test reads preferences
        // or services.
        awaitAppThreads();
    }

    @After
    public void tearDown() {
        SuperBoosterApplication.isHomeKeyPressed = false;
    }

    @Test
    public void startSetsUpTheMainProcess() {
        // Reads the Application's private registration list by reflection to check that the shared
        // instance was registered.
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(AppLifecycleCallbacks.callbacks));
        // The first service onCreate started must be MainService.
        assertEquals(MainService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(app, AdLibrary.getContext());

        // Reset first so the assertions depend only on the broadcasts below.
        SuperBoosterApplication.isHomeKeyPressed = false;
        // A close-dialogs broadcast with reason "recentapps" must not count as the home key; only
        // "homekey" does.
        closeSystemDialogs("recentapps");
        assertFalse(SuperBoosterApplication.isHomeKeyPressed);
        closeSystemDialogs("homekey");
        assertTrue(SuperBoosterApplication.isHomeKeyPressed);
    }

    @Test
    public void startAfterAnUpgradeStoresBothVersionCodes() throws Exception {
        // The installed package reports version 12 while the preferences still hold 10, as after
        // an upgrade.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 12;
        Preferences.setCurrentVersionCode(app, 10);
        restart();
        // After the restart the previous current code moves to the old slot, and the installed
        // code becomes current.
        assertEquals(10, Preferences.getOldVersionCode(app));
        assertEquals(12, Preferences.getCurrentVersionCode(app));
    }

    @Test
    public void startScansAppSizesOnlyWhileTheUninstallReminderIsOn() throws Exception {
        Phone.installApp("com.example.game", "Game", false);
        PackageStats stats = new PackageStats("com.example.game");
        stats.codeSize = 1000;
        stats.dataSize = 230;
        PackageManager pm = app.getPackageManager();
        // Registers the package with 1000 code bytes and 230 data bytes, which the scan adds up to
        // 1230.
        shadowOf(pm).addPackage(pm.getPackageInfo("com.example.game", 0), stats);

        Preferences.setUninstallReminder(app, false);
        restart();
        // With the reminder off, onCreate records no size, which reads back as 0.
        assertEquals(0, Preferences.getPackageSize("com.example.game"));
        Preferences.setUninstallReminder(app, true);
        restart();
        assertEquals(1230, Preferences.getPackageSize("com.example.game"));
    }

    @Test
    public void startInAnotherProcessSetsNothingUp() throws Exception {
        // Clears the MainService start from the earlier onCreate, so only the restart's starts are
        // seen.
        shadowOf(app).clearStartedServices();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only process listed with this pid has a ":remote" suffix, so onCreate finds itself
        // outside the main process.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null)));
        restart();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startKeepsMainServiceInTheForegroundWithoutItsNotification() {
        // The start request left by the onCreate that ran before the test supplies MainService's
        // intent.
        Intent start = shadowOf(app).getNextStartedService();
        MainService service = Robolectric.buildService(MainService.class, start).create().get();
        // START_STICKY asks the system to restart the service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // MainService must be in the foreground under notification id 198.
        assertEquals(198, shadowOf(service).getLastForegroundNotificationId());

        // The next started service must be GrayInnerService.
        Intent inner = shadowOf(app).getNextStartedService();
        assertEquals(MainService.GrayInnerService.class.getName(), inner.getComponent().getClassName());
        MainService.GrayInnerService gray = Robolectric.buildService(MainService.GrayInnerService.class, inner)
                .create().startCommand(0, 1).get();
        // GrayInnerService must stop itself after its start command, while MainService stays in
        // the foreground and no notification with id 198 remains posted.
        assertTrue(shadowOf(gray).isStoppedBySelf());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(198));
    }

    private void closeSystemDialogs(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // Delivers the broadcast to its receivers on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** onCreate again, as in a new process. */
    private void restart() throws InterruptedException {
        app.onCreate();
        awaitAppThreads();
    }

    /** Waits for the threads that onCreate starts (the upgrade step, the uninstall scan). */
    private static void awaitAppThreads() throws InterruptedException {
        // Joins every thread with the default "Thread-" name prefix, that is, threads created
        // without a name, waiting up to 5 s for each.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        // Runs what those threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
