/*
 * Exercises the popups that the app opens in answer to system broadcasts: screen unlock, a wifi
 * network connecting or dropping, and a package being added or removed. Broadcasts go out through
 * the application context, or straight to the manifest receiver through deliver. The main looper's
 * clock is then moved on with idle, so delayed work either runs or is shown not to have run yet.
 * Each popup goes through the same checks: the next started activity is taken and built, back must
 * not close it, its button must, and the screens the button starts are read from the queue.
 */
package com.xy.superbooster.service;

import android.app.*;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.*;
import android.net.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.xy.superbooster.AppLifecycleCallbacks;
import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.realtime.RealtimeActivity;
import com.xy.superbooster.ad.realtime.RealtimeProtectionActivity;
import com.xy.superbooster.ad.uninstall.UninstallActivity;
import com.xy.superbooster.ui.MainActivity;
import com.xy.superbooster.ui.SplashActivity;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.detect.DetectTimeRecords;
import com.xy.superbooster.ui.detect.reminder.BoostReminderActivity;
import com.xy.superbooster.ui.detect.reminder.WifiReminderActivity;
import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static android.content.Intent.ACTION_PACKAGE_ADDED;
import static android.content.Intent.ACTION_PACKAGE_REMOVED;
import static android.net.NetworkInfo.State.CONNECTED;
import static android.net.NetworkInfo.State.DISCONNECTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reminders and popups that the system's broadcasts start. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPopupsTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final String NOTES = "com.example.notes";

    /**
     * Runs before and after every test, and the second test also calls it midway. The
     * started-screen count and the preferences are static, so without it one test's reminder time,
     * switches or started screens would carry into the next.
     */
    @Before
    @After
    public void reset() {
        // As in a new process: no screen started, no reminder yet, all on.
        ReflectionHelpers.setField(AppLifecycleCallbacks.callbacks, "startedCount", 0);
        // A reminder time of 0 lies far more than two hours back, so the time check always passes
        // after reset.
        setLastBoostReminder(0);
        Preferences.setBoostReminder(true);
        Preferences.setWifiReminder(true);
        switches(true, true);
    }

    @Test
    public void unlockShowsFirstFourRunningAppsAndBoostNowOpensSplash() {
        installRunningApps(5);
        // Last reminder 2 h 1 min ago, just past the two-hour gap.
        setLastBoostReminder(System.currentTimeMillis() - 2 * HOUR - 60000);
        // After 4.9 s nothing is started yet, and 200 ms later the popup is there, so the reminder
        // comes between 4.9 and 5.1 s after unlock.
        unlock(4900);
        assertNull(started());
        idle(200);
        Activity popup = show(BoostReminderActivity.class).get();
        GridView grid = popup.findViewById(R.id.grid_view);
        // Five apps run, but the grid holds only the first four.
        assertEquals(4, grid.getAdapter().getCount());
        assertNotNull(((ImageView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.app_icon)).getDrawable());
        // Showing the popup stores the current time as the last reminder.
        assertTrue(System.currentTimeMillis() - Preferences.getBoostReminderTime() < 10000);
        assertOnlyButtonsClose(popup, R.id.boost_now);
        next(SplashActivity.class);
        // A popup built without the broadcast's intent still closes with its close button, and
        // still not with back.
        assertOnlyButtonsClose(Robolectric.buildActivity(BoostReminderActivity.class).setup().get(), R.id.close);
    }

    @Test
    public void noBoostReminderWithUnderFourAppsWithinTwoHoursSwitchedOffOrAppInFront() {
        // Three running apps, one short of the four the reminder needs.
        installRunningApps(3);
        unlock(6000);
        // app0 to app2 already exist, so this is the fourth running app.
        Phone.installApp("com.example.app3", "App 3", true);
        // Last reminder one minute short of two hours ago: still too soon.
        setLastBoostReminder(System.currentTimeMillis() - 2 * HOUR + 60000);
        unlock(6000);
        // reset puts the reminder time back to 0 and the switches on, so only the switch set next
        // blocks this unlock.
        reset();
        Preferences.setBoostReminder(false);
        unlock(6000);
        Preferences.setBoostReminder(true);
        // A resumed screen of the app counts as being in front and blocks the reminder.
        ActivityController<SplashActivity> front = Robolectric.buildActivity(SplashActivity.class).setup();
        unlock(6000);
        // Starts stay queued until they are read, so null here proves that none of the four
        // unlocks above started anything.
        assertNull(started());
        front.pause().stop();
        // Once the screen is stopped, the app is in the background again and the reminder comes.
        unlock(6000);
        next(BoostReminderActivity.class);
    }

    @Test
    public void wifiShowsNameHighlightedAndDetectOpensDetection() {
        // A record time of 0 makes the network due at once.
        Activity popup = openWifi("Home").get();
        Spanned title = (Spanned) ((TextView) popup.findViewById(R.id.wifi_name)).getText();
        ForegroundColorSpan span = title.getSpans(0, 99, ForegroundColorSpan.class)[0];
        // The coloured span starts where the network name starts in the title.
        assertEquals(title.toString().indexOf("Home"), title.getSpanStart(span));
        // Showing the popup records the current time for that network.
        assertTrue(System.currentTimeMillis() - DetectTimeRecords.getRecordedTime("Home") < 10000);
        assertOnlyButtonsClose(popup, R.id.detect);
        // Started together: Robolectric hands back the top one first.
        next(DetectActivity.class);
        next(SplashActivity.class);
    }

    @Test
    public void wifiRemindsAnHourAfterLastRecordWhenSwitchedOn() {
        // 59 min after the last record, under an hour, so nothing is shown.
        setWifiRecord("Cafe", System.currentTimeMillis() - HOUR + 60000);
        wifi("Cafe", CONNECTED);
        // 61 min after the record, but with the wifi reminder switched off.
        setWifiRecord("Cafe", System.currentTimeMillis() - HOUR - 60000);
        Preferences.setWifiReminder(false);
        wifi("Cafe", CONNECTED);
        // Covers both earlier broadcasts at once, since any start would still be queued.
        assertNull(started());
        Preferences.setWifiReminder(true);
        wifi("Cafe", CONNECTED);
        next(WifiReminderActivity.class);
    }

    @Test
    public void wifiBackWithinASecondKeepsItOpenAndANewOneRetitlesIt() {
        ActivityController<WifiReminderActivity> controller = openWifi("Home");
        Activity popup = controller.get();
        // Losing the network starts a close that takes more than 0.9 s.
        wifi("Home", DISCONNECTED);
        idle(900);
        setWifiRecord("Guest", 0);
        // A new network within that time is delivered to the open popup through newIntent.
        wifi("Guest", CONNECTED);
        controller.newIntent(next(WifiReminderActivity.class));
        // Still open 2 s later, so the reconnect stopped the pending close.
        idle(2000);
        assertFalse(popup.isFinishing());
        assertTrue(text(popup, R.id.wifi_name).contains("Guest"));
        // Losing Guest closes the popup between 0.9 and 1.1 s later.
        wifi("Guest", DISCONNECTED);
        idle(900);
        assertFalse(popup.isFinishing());
        idle(200);
        assertTrue(popup.isFinishing());
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void installShowsRealtimePopupAndDetailsWithSizeMemoryAndOpen() throws Exception {
        // Realtime protection on, uninstall reminder off.
        switches(true, false);
        installNotes(true);
        // EXTRA_DATA_REMOVED is false here, as for a first install.
        deliver(ACTION_PACKAGE_ADDED, NOTES, false);
        Activity popup = show(RealtimeProtectionActivity.class).get();
        assertEquals("Notes", text(popup, R.id.baike_app_name));
        assertNotNull(((ImageView) popup.findViewById(R.id.baike_app_logo)).getDrawable());
        assertOnlyButtonsClose(popup, R.id.baike_detail_btn);
        // The detail button starts RealtimeActivity and SplashActivity; the detail intent is kept
        // to build the details screen.
        Intent detail = next(RealtimeActivity.class);
        next(SplashActivity.class);

        ActivityController<RealtimeActivity> controller = Robolectric.buildActivity(RealtimeActivity.class, detail).setup();
        Activity screen = controller.get();
        // The screen fills in its figures off the main thread, so the test waits until the RAM
        // unit has text.
        waitForText(screen, R.id.realtime_appdata_ram_unit);
        assertEquals("Notes", text(screen, R.id.realtime_app_name));
        // A code size of 5 << 20 bytes is 5,242,880 bytes, shown as 5.00MB with two decimals.
        assertEquals("5.00MB", text(screen, R.id.realtime_appdata_rom_value) + text(screen, R.id.realtime_appdata_rom_unit));
        // ProcessMemory gives the running process 12 MB, shown in MB.
        assertEquals("MB", text(screen, R.id.realtime_appdata_ram_unit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.realtime_waveview).getVisibility());
        screen.findViewById(R.id.realtime_open_btn).performClick();
        // The open button launches Notes itself through its launcher activity.
        assertEquals(NOTES, started().getComponent().getPackageName());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void detailsFollowANewAppAndLeaveNoTimerWhenClosed() throws Exception {
        installNotes(true);
        Phone.installApp("com.example.mail", "Mail", false);
        ActivityController<RealtimeActivity> controller = Robolectric.buildActivity(RealtimeActivity.class,
                new Intent().putExtra("realtime_pkgname", NOTES)).setup().windowFocusChanged(true);
        Activity screen = controller.get();
        waitForText(screen, R.id.realtime_appdata_ram_unit);
        View wave = screen.findViewById(R.id.realtime_waveview);
        assertEquals(View.VISIBLE, wave.getVisibility());

        // A new package for the open screen makes it look the app up again.
        controller.newIntent(new Intent().putExtra("realtime_pkgname", "com.example.mail"));
        // The lookup runs on an unnamed thread; joining it and then idling 10 ms runs what it
        // posted to the main thread.
        Phone.joinAppThreads();
        idle(10);
        assertEquals("Mail", text(screen, R.id.realtime_app_name));
        // Mail was installed without a running service.
        assertEquals("Not running", text(screen, R.id.realtime_app_memory_nodatetext));
        assertEquals(View.GONE, wave.getVisibility());

        // Closed while the lookup of the next app is on its way to the screen.
        controller.newIntent(new Intent().putExtra("realtime_pkgname", NOTES));
        // After the join the lookup has posted its result, which the main looper has not yet run
        // when the screen is destroyed.
        Phone.joinAppThreads();
        controller.pause().stop().destroy();
        // Real sleeps give work on other threads time to post before the looper is idled.
        Thread.sleep(20);
        idle(10);
        // Once destroyed, the screen keeps no timer, and 50 ms later the wave's refresh handler
        // holds no message 0, so no refresh outlives the screen.
        assertNull(ReflectionHelpers.getField(screen, "timer"));
        Thread.sleep(50);
        assertFalse(ReflectionHelpers.<android.os.Handler>getField(wave, "refreshHandler").hasMessages(0));
    }

    @Test
    public void detailsOfAppWithoutSizeProcessOrLauncherOpenBoostScreen() throws Exception {
        // A package with only a name: no application info, no size stats, no running service and
        // no launcher activity.
        PackageInfo info = new PackageInfo();
        info.packageName = NOTES;
        shadowOf(Phone.context().getPackageManager()).installPackage(info);
        Activity screen = Robolectric.buildActivity(RealtimeActivity.class,
                new Intent().putExtra("realtime_pkgname", NOTES)).setup().get();
        waitForText(screen, R.id.realtime_app_memory_nodatetext);
        assertEquals("Not running", text(screen, R.id.realtime_app_memory_nodatetext));
        assertEquals(View.GONE, screen.findViewById(R.id.realtime_waveview).getVisibility());
        // Without size stats the size is 0 bytes, shown as 0.00MB.
        assertEquals("0.00MB", text(screen, R.id.realtime_appdata_rom_value) + text(screen, R.id.realtime_appdata_rom_unit));
        screen.findViewById(R.id.realtime_open_btn).performClick();
        // With no launcher activity to open, the button starts MainActivity.
        next(MainActivity.class);
    }

    @Test
    public void removalShowsSizeRecordedAtInstallOnceAndOpensDetection() throws Exception {
        // Uninstall reminder on and realtime off, so adding Notes shows nothing but still records
        // its size.
        switches(false, true);
        installNotes(false);
        deliver(ACTION_PACKAGE_ADDED, NOTES, false);
        // The size is stored off the main thread; this polls up to 500 times, about 5 s of real
        // time, until it is there.
        for (int i = 0; i < 500 && Preferences.getPackageSize(NOTES) == 0; i++) {
            Thread.sleep(10);
            idle(10);
        }
        // EXTRA_DATA_REMOVED true marks a real removal.
        deliver(ACTION_PACKAGE_REMOVED, NOTES, true);
        idle(3400);
        // Nothing by 3.4 s and the popup by 3.5 s, and neither the add nor the removal started
        // anything earlier.
        assertNull(started());
        idle(100);
        Activity popup = show(UninstallActivity.class).get();
        // The same 5,242,880 bytes, shown here with one decimal.
        assertEquals("5.0MB", text(popup, R.id.uninstall_size));
        // The stored size is cleared once it has been shown.
        assertEquals(0, Preferences.getPackageSize(NOTES));
        assertOnlyButtonsClose(popup, R.id.uninstall_btn);
        next(DetectActivity.class);
        next(SplashActivity.class);
    }

    @Test
    public void removalsWhileOpenShowSizeInKbMbGbOrHideIt() throws Exception {
        // 512000 / 1024 = 500.0 KB; 1536000 / 1048576 = 1.46 MB; 2000000000 / 1073741824 = 1.86
        // GB; a size of 0 hides the size line.
        long[] sizes = {512000, 1536000, 2000000000, 0};
        String[] shown = {"500.0KB", "1.46MB", "1.86GB", ""};
        ActivityController<UninstallActivity> controller = null;
        for (int i = 0; i < sizes.length; i++) {
            // Notes is not installed here, so the size comes only from the stored preference.
            Preferences.setPackageSize(NOTES, sizes[i]);
            deliver(ACTION_PACKAGE_REMOVED, NOTES, true);
            idle(3500);
            // The first removal starts the popup; later ones are handed to the open popup through
            // newIntent.
            controller = i == 0 ? show(UninstallActivity.class) : controller.newIntent(next(UninstallActivity.class));
            TextView size = controller.get().findViewById(R.id.uninstall_size);
            // A hidden size view counts as an empty text.
            assertEquals(shown[i], size.isShown() ? size.getText().toString() : "");
        }
    }

    @Test
    public void ownPackageUpdatesAndSwitchedOffShowNothing() throws Exception {
        // The app's own package being added shows nothing.
        deliver(ACTION_PACKAGE_ADDED, Phone.context().getPackageName(), false);
        // EXTRA_DATA_REMOVED false marks an update rather than a removal.
        deliver(ACTION_PACKAGE_REMOVED, NOTES, false);
        // With both switches off, neither a new app nor a real removal shows anything.
        switches(false, false);
        deliver(ACTION_PACKAGE_ADDED, NOTES, false);
        deliver(ACTION_PACKAGE_REMOVED, NOTES, true);
        // 5 s is past the 3.5 s removal delay, so a late popup would already be in the queue.
        idle(5000);
        assertNull(started());
    }

    /** Robolectric reads no memory of other processes: each has 12 MB here. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * dalvikPss is in KB, so 12 * 1024 = 12288 KB; one entry is returned whatever pids are
         * asked for.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 12 * 1024;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private static void installRunningApps(int count) {
        for (int i = 0; i < count; i++) {
            Phone.installApp("com.example.app" + i, "App " + i, true);
        }
    }

    /**
     * Sends the unlock broadcast, then moves the main looper's clock on by wait ms so delayed
     * reminders can come due.
     */
    private static void unlock(long wait) {
        Phone.context().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(wait);
    }

    private static ActivityController<WifiReminderActivity> openWifi(String ssid) {
        setWifiRecord(ssid, 0);
        wifi(ssid, CONNECTED);
        return show(WifiReminderActivity.class);
    }

    /**
     * The SSID is quoted, as the platform reports it, and the detailed state is the state of the
     * same name; idle(0) lets the receivers run without moving the clock.
     */
    private static void wifi(String ssid, NetworkInfo.State state) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"" + ssid + "\"");
        Phone.context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_BSSID, "02:00:00:00:01:00")
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, wifiInfo));
        idle(0);
    }

    // Both classes keep the preferences of the first application in this JVM.
    private static void setLastBoostReminder(long time) {
        // Writes straight into the static SharedPreferences under the key that holds the last
        // boost reminder time.
        ReflectionHelpers.<SharedPreferences>getStaticField(Preferences.class, "appPrefs").edit()
                .putLong("BOOST_REMINDER_TIME", time).apply();
    }

    private static void setWifiRecord(String ssid, long time) {
        // Replaces the whole record set with the one ssid,time entry, which drops the records of
        // any other network.
        ReflectionHelpers.<SharedPreferences>getStaticField(DetectTimeRecords.class, "prefs").edit()
                .putStringSet("WIFI_DETECT_TIME_DATA", Collections.singleton(ssid + "," + time)).apply();
    }

    private static void switches(boolean realtime, boolean uninstallReminder) {
        Preferences.setRealTime(Phone.context(), realtime);
        Preferences.setUninstallReminder(Phone.context(), uninstallReminder);
    }

    /** As the system does: Robolectric registers manifest receivers without their data scheme. */
    private static void deliver(String action, String packageName, boolean removed) throws Exception {
        // The first receiver matching this package intent gets onReceive on a new instance, on the
        // test thread; get(0) throws if there is none.
        Intent intent = new Intent(action, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_DATA_REMOVED, removed);
        ResolveInfo receiver = Phone.context().getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                .onReceive(Phone.context(), intent);
    }

    /** Notes, of 5 MB for PackageManager.getPackageSizeInfo. */
    private static void installNotes(boolean running) throws Exception {
        Phone.installApp(NOTES, "Notes", running);
        PackageManager pm = Phone.context().getPackageManager();
        PackageStats stats = new PackageStats(NOTES);
        // 5 << 20 = 5,242,880 bytes.
        stats.codeSize = 5 << 20;
        // Adds the installed package again, this time with size stats, so the package manager can
        // report its size.
        shadowOf(pm).addPackage(pm.getPackageInfo(NOTES, 0), stats);
    }

    private static <T extends Activity> ActivityController<T> show(Class<T> popup) {
        // next consumes the newest started intent and checks its class, and the popup is built
        // from that intent.
        ActivityController<T> controller = Robolectric.buildActivity(popup, next(popup)).setup();
        // A floating window marks it as a popup rather than a full screen.
        assertTrue(controller.get().getWindow().isFloating());
        return controller;
    }

    private static void assertOnlyButtonsClose(Activity popup, int button) {
        // Back first, and the popup must stay; then the button must finish it.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        popup.findViewById(button).performClick();
        assertTrue(popup.isFinishing());
    }

    private static void waitForText(Activity activity, int id) throws InterruptedException {
        // Up to 500 rounds of 10 ms real sleep and 10 ms of looper time; if the text never comes
        // it returns without failing and leaves that to the assertions after it.
        for (int i = 0; i < 500 && text(activity, id).isEmpty(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Class<?> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent started() {
        // Null when no start is queued; each call removes the intent it returns.
        return shadowOf((Application) Phone.context()).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
