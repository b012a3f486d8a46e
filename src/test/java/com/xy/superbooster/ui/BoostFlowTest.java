/*
 * Walks the app's main path on Robolectric's clock. SplashActivity chooses between the boost and
 * result screens; MainActivity lists running apps and kills them; ResultActivity replays the
 * cleaning and shows cards and ads; back either finishes at once or after an exit ad and
 * animation. start records the uptime when each screen is built, at() idles to an offset from it,
 * and idle() steps the paused choreographer 16 ms at a time so animations advance frame by frame.
 * setUp fixes total memory at 4096 MB with 1024 MB available. refresh fills RunningAppsCache and
 * overrides each app's memory.
 */
package com.xy.superbooster.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.library.ad.core.AdManager;
import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.myad.ResultFamilyAdView;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.detect.DetectAds;
import com.xy.superbooster.ui.exit.ExitAdHelper;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The boost, from the splash through the boost and result screens to the exit. */
@RunWith(RobolectricTestRunner.class)
public class BoostFlowTest {

    private static final String STORE = "http://play.google.com/store/apps/details?id=com.xy.superbooster";
    /**
     * Kept so reset can restore the static value that setUp overwrites.
     */
    private static final long TOTAL_MEMORY = DeviceUtils.TOTAL_MEMORY;
    private ActivityController<? extends Activity> controller;
    /**
     * Uptime when the latest screen was built; at() measures its offsets from here.
     */
    private long created;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true); // frames do not move the clock: see idle
        // Clearing before as well as after each test keeps a test independent of static state left
        // behind.
        reset();
        // 4096 MB in bytes: 4096 shifted left by 20.
        DeviceUtils.TOTAL_MEMORY = 4096L << 20;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1024L << 20; // 3072 MB, 75 %, in use
        shadowOf(activityManager()).setMemoryInfo(memory);
    }

    @Test
    public void splashOpensResultAt6sWithNoAppElseBoostScreenAt4s() {
        start(SplashActivity.class, null);
        // With no running app the splash waits 6 s; checks 20 ms either side bracket that mark.
        at(5980);
        assertNull(next());
        at(6020);
        assertOpened(ResultActivity.class);

        Phone.installThreeRunningApps();
        AdRequest.setFillForTest(true);
        Activity splash = start(SplashActivity.class, null);
        // The interstitial preload completes between 480 and 520 ms after the splash is built.
        at(480);
        assertFalse(AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_HIGH"));
        at(520);
        assertTrue(AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_HIGH"));
        // With apps running the splash leaves at 4 s, for the boost screen instead.
        at(3980);
        assertNull(next());
        at(4020);
        assertOpened(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensResultWithin40sOfTheLastBoost() throws Exception {
        Phone.installThreeRunningApps();
        // Runs with 39 and 41 s. A boost 39 s ago is inside the 40 s window and leads to the
        // result screen; 41 s ago is outside it and leads to the boost screen.
        for (int seconds = 39; seconds <= 41; seconds += 2) {
            prefs().edit().putLong("last_boost_time", System.currentTimeMillis() - seconds * 1000).commit();
            start(SplashActivity.class, null);
            at(4020);
            assertOpened(seconds < 40 ? ResultActivity.class : MainActivity.class);
        }
    }

    @Test
    public void boostScreenListsUserApps() {
        Phone.installThreeRunningApps();
        Phone.installApp("com.example.system", "System", true);
        // Flags the package as a system app in the package manager's own record; the row count
        // below shows it is left out of the list.
        shadowOf(Phone.context().getPackageManager()).getInternalMutablePackageInfo("com.example.system")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Phone.installApp("com.xy.superbooster", "Super Booster", true); // this app runs too
        Preferences.addToWhiteList(Phone.context(), "com.example.maps");
        // Arguments pair a package with its memory in MB: 300, 100, 1536 and 20.
        refresh("com.example.mail", 300, "com.example.maps", 100, "com.example.music", 1536, "com.xy.superbooster", 20);
        MainActivity main = start(MainActivity.class, null);

        Map<String, String> rows = rows(main);
        // Four rows: the system app is dropped, the white-listed Maps stays but reads Ignored, and
        // this app is listed.
        assertEquals(4, rows.size());
        assertEquals("300.00 MB", rows.get("Mail"));
        assertEquals("Ignored", rows.get("Maps"));
        assertEquals("1.50 GB", rows.get("Music"));
        assertEquals("10.00 MB", rows.get("Super Booster")); // half its memory
        assertEquals("4", text(main, R.id.clean_boost_size));
        // 1.91 GB is 1956 MB divided by 1024, the sum of all four apps' full memory: 300 + 100 +
        // 1536 + 20.
        assertEquals("1.91 GB can be freed", text(main, R.id.boost_btn_desc));
        // The pointer ends at 60°, within 0.5°; endAngle reads this from the animation's end
        // matrix.
        assertEquals(60, endAngle(main.findViewById(R.id.clock_pointer)), 0.5);
    }

    @Test
    public void memoryTextsTurnToGbAt1024Mb() {
        Phone.installApp("com.example.mail", "Mail", true);
        // For 1023 MB and 1024 MB, each row gives the list text, the button text and the score
        // text. The unit turns to GB at 1024 MB; the list keeps two decimals and the other texts
        // keep one.
        String[][] texts = {{"1023.00 MB", "1023.0 MB can be freed", "1023.0MB"}, {"1.00 GB", "1.0 GB can be freed", "1.0GB"}};
        for (int i = 0; i < 2; i++) {
            refresh("com.example.mail", 1023 + i);
            MainActivity main = start(MainActivity.class, null);
            assertEquals(texts[i][0], rows(main).get("Mail"));
            assertEquals(texts[i][1], text(main, R.id.boost_btn_desc));
            // boost_total is in KB, hence MB times 1024.
            ResultActivity result = start(ResultActivity.class, boosted(1, (1023 + i) * 1024));
            idle(1000);
            assertTrue(text(result, R.id.score_body).contains(texts[i][2]));
        }
    }

    @Test
    public void boostKillsAppsAndOpensResult() throws Exception {
        MainActivity main = boostScreen();
        click(main, R.id.boost_btn);
        // Three apps at 100 MB each: 300 MB is stored as cleaned, and last used memory drops from
        // 3072 to 2772 MB.
        assertEquals(300, prefs().getInt("clean_memory", 0));
        assertEquals(3072 - 300, Preferences.getLastUsedMemory());
        assertTrue(DeviceUtils.isRecentlyBoosted(main));
        Intent result = assertOpened(ResultActivity.class);
        assertEquals(3, result.getIntExtra("boost_count", 0));
        assertEquals(300 * 1024, result.getDoubleExtra("boost_total", 0), 0.1);
        assertTrue(main.isFinishing());
        // No kill is recorded 280 ms after the click. By 320 ms the shadow's latest background
        // kill is the third cached app.
        idle(280);
        assertNull(shadowOf(activityManager()).getBackgroundPackage());
        idle(40);
        assertEquals(RunningAppsCache.getInstance().getApps().get(2).packageName, // the last one killed
                shadowOf(activityManager()).getBackgroundPackage());

        AdRequest.setFillForTest(true);
        AdLoader.preloadInterstitials();
        // With an interstitial preloaded the click opens nothing at once; the result screen opens
        // only after the ad has shown and closed.
        click(start(MainActivity.class, null), R.id.boost_btn);
        assertNull(next());
        idle(50); // the interstitial opens and closes
        assertOpened(ResultActivity.class);
    }

    @Test
    public void overflowMenu() {
        MainActivity main = boostScreen();
        // Overflow rows by position: 0 settings, 1 store page, 2 share chooser, 3 feedback mail, 4
        // about.
        menuItem(main, 0);
        assertOpened(SettingActivity.class);
        menuItem(main, 1);
        assertEquals(STORE, next().getDataString());
        menuItem(main, 2);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.recommend_content)));
        menuItem(main, 3);
        assertEquals("mailto:feedback@mail.example", next().getDataString());
        menuItem(main, 4);
        assertOpened(AboutActivity.class);

        // The shadow now resolves each started intent. With no app for the mail intent the start
        // fails and the feedback error toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app answers
        menuItem(main, 3);
        assertEquals(main.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAtOnceOrAfterExitAdAndRobot() {
        Activity main = boostScreen();
        // With no exit ad preloaded, back finishes both the boost and the result screen at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Activity result = start(ResultActivity.class, null);
        result.onBackPressed();
        assertTrue(result.isFinishing());

        AdRequest.setFillForTest(true);
        ExitAdHelper.preloadExitAds();
        main = start(MainActivity.class, null);
        main.onBackPressed();
        idle(50); // the ad opens and closes
        controller.pause().resume(); // back from the ad
        // The exiting view is added once the ad closes, and the screen finishes between 1.5 and
        // 2.5 s after that.
        assertNotNull(main.findViewById(R.id.exiting_view));
        idle(1500);
        assertFalse(main.isFinishing());
        idle(1000);
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultReplaysAppsThenShowsReleasedMemory() {
        Phone.installThreeRunningApps();
        refresh();
        ResultActivity result = start(ResultActivity.class, boosted(3, 300 * 1024));
        // Replay steps come every 650 ms from 120 ms: at 120, 770 and 1420 ms it shows apps 1, 2
        // and 3 in cache order.
        for (int i = 0; i < 3; i++) {
            at(120 + 650 * i);
            assertEquals("Cleaning " + (i + 1) + " / 3", text(result, R.id.cleaning_progress));
            assertEquals(RunningAppsCache.getInstance().getApps().get(i).getLabel(result),
                    text(result, R.id.cleaning_app_name));
        }
        assertFalse(shown(result, R.id.clean_result));
        // By 2070 ms the replay has ended and the result block shows.
        at(2070);
        assertTrue(shown(result, R.id.clean_result));
        assertEquals("300.0", text(result, R.id.clean_memory_num));
        // 300 MB of 4096 MB is 7.3 %, shown as 7%.
        assertEquals("Closed 3 apps and freed 7% of the memory.", text(result, R.id.speed_memory_text));
        assertTrue(text(result, R.id.score_body).contains("300.0MB"));
        idle(20000); // every ad source fails
        assertTrue(((ViewGroup) result.findViewById(R.id.nativeAdContainer)).getChildAt(0) instanceof ResultFamilyAdView);
    }

    @Test
    public void resultCardsOpenStoreWhiteListAndDetection() {
        ResultActivity result = start(ResultActivity.class, boosted(3, 300 * 1024));
        at(120); // no app runs: the replay ends at its first step
        assertTrue(shown(result, R.id.score_view));
        click(result, R.id.score_view_body);
        assertEquals(STORE, next().getDataString());
        click(result, R.id.guide_add_button);
        assertOpened(WhiteList.class);
        click(result, R.id.wifi_guide_button);
        assertOpened(DetectActivity.class);

        AdRequest.setFillForTest(true);
        // With a detection interstitial preloaded, the Wi-Fi card waits for the ad to show and
        // close before it opens DetectActivity.
        DetectAds.preloadInterstitial();
        idle(50);
        click(result, R.id.wifi_card_view);
        assertNull(next());
        idle(50);
        assertOpened(DetectActivity.class);

        // A second result screen in the same test hides the score card, so its earlier showing is
        // remembered across screens.
        result = start(ResultActivity.class, boosted(3, 300 * 1024));
        at(120);
        assertFalse(shown(result, R.id.score_view));
    }

    @Test
    public void resultWithNothingBoosted() {
        // With no extras nothing counts as boosted: the perfect-status text shows and the score
        // card stays hidden.
        ResultActivity result = start(ResultActivity.class, null);
        assertEquals(result.getString(R.string.booster_perfect_status), text(result, R.id.speed_memory_text));
        assertFalse(shown(result, R.id.score_view));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Set before the build, so offsets passed to at() include setup time.
        created = SystemClock.uptimeMillis();
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        idle(20); // the first frame lays the window out
        // Focus is granted after the first frame, so code that reacts to window focus runs.
        started.windowFocusChanged(true);
        controller = started;
        return started.get();
    }

    private void at(long ms) {
        // Idles from now until created + ms. A target already passed gives a gap of zero or less,
        // and idle then does nothing.
        idle(created + ms - SystemClock.uptimeMillis());
    }

    /** A frame at most every 16 ms. */
    private static void idle(long millis) {
        // Steps of at most 16 ms, so each frame sees the clock move; for example, 40 ms runs as
        // 16, 16 and 8.
        for (long step; millis > 0; millis -= step) {
            step = Math.min(16, millis);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    private MainActivity boostScreen() {
        Phone.installThreeRunningApps();
        refresh("com.example.mail", 100, "com.example.maps", 100, "com.example.music", 100);
        return start(MainActivity.class, null);
    }

    /** Refreshes the cache as the splash does; sets apps' memory in MB. */
    private static void refresh(Object... memory) {
        RunningAppsCache.getInstance().refresh();
        for (AppItem app : RunningAppsCache.getInstance().getApps()) {
            for (int i = 0; i < memory.length; i += 2) {
                if (app.packageName.equals(memory[i])) {
                    // Arguments alternate a package name and an Integer in MB; memory is stored in
                    // KB, so MB times 1024. A cached app that is not named keeps its memory.
                    app.setMemory((Integer) memory[i + 1] * 1024);
                }
            }
        }
    }

    private static Intent boosted(int count, double totalKb) {
        return new Intent().putExtra("boost_count", count).putExtra("boost_total", totalKb);
    }

    private static Map<String, String> rows(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.listview);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.memory)).getText().toString());
        }
        return rows;
    }

    private static float endAngle(View view) {
        Transformation transformation = new Transformation();
        // The call at time 0 sets the animation's start; the call at 100000 ms lies past its end
        // and yields the final transform.
        view.getAnimation().getTransformation(0, transformation); // starts it
        view.getAnimation().getTransformation(100000, transformation);
        // Maps the unit x vector through the end matrix; atan2 of the result is the rotation, so
        // (0.5, 0.866) gives 60°.
        float[] x = {1, 0};
        transformation.getMatrix().mapVectors(x);
        return (float) Math.toDegrees(Math.atan2(x[1], x[0]));
    }

    private static void menuItem(Activity activity, int position) {
        // Opens the overflow popup, then clicks the row at the given position in its list.
        click(activity, R.id.ic_action_overflow);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityManager activityManager() {
        return Phone.context().getSystemService(ActivityManager.class);
    }

    private static Intent assertOpened(Class<?> screen) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static SharedPreferences prefs() throws Exception {
        // Preferences keeps its SharedPreferences in a private static appPrefs field; reflection
        // reaches it so tests can write and clear raw keys.
        return (SharedPreferences) field(Preferences.class, "appPrefs");
    }

    private static Object field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) works only because the field is static.
        return field.get(null);
    }

    /** Static state that outlives a test. */
    @After
    public void reset() throws Exception {
        // Restores the memory size setUp replaced. The later steps reset ads, empty the
        // running-app cache, clear the preferences and drop the Maps white-list entry.
        DeviceUtils.TOTAL_MEMORY = TOTAL_MEMORY;
        Phone.resetAds();
        RunningAppsCache.getInstance().getApps().clear();
        prefs().edit().clear().commit();
        Preferences.removeFromWhiteList(Phone.context(), "com.example.maps");
    }
}
