/*
 * Robolectric tests for the settings screen, the about screen and the back arrow on four screens.
 * Each test stores the five flags with flags, opens SettingActivity with open, and compares stored
 * flags, hint texts and switch states with check. open keeps the ActivityController in the shared
 * field screen, so open must run before any later screen.pause or destroy. Main looper time moves
 * only through idle, so posted work and switch animations run only when a test calls it. After
 * every test, restore turns all five flags back on and removes the stored size of the notes
 * package.
 */
package com.xy.superbooster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageStats;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daps.weather.floatdisplay.FloatDisplayController;
import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.myad.ResultFamilyAdView;
import com.xy.superbooster.ui.materialanimatedswitch.MaterialAnimatedSwitch;
import com.xy.superbooster.ui.materialanimatedswitch.MaterialAnimatedSwitchState;
import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {

    /**
     * Row names are joined into view ids such as setting_layout_realtime, setting_realtime_hit and
     * setting_realtime_switch. Their order is also the argument order of flags and check.
     */
    private static final String[] ROWS = {"realtime", "uninstall_reminder", "weather", "wifi_reminder", "boost_reminder"};
    private final Context context = Phone.context();
    /**
     * Controller of the most recently opened settings screen; each open call replaces it.
     */
    private ActivityController<SettingActivity> screen;

    @After
    public void restore() {
        flags(true, true, true, true, true);
        Preferences.removePackageSize("com.example.notes");
    }

    @Test
    public void settingsShowStoredFlagsOnEachResumeTheInHouseCardAndWhiteListRow() {
        // The mixed on and off pattern makes a row wired to the wrong flag show up as a mismatch
        // in check.
        flags(false, true, false, true, false);
        SettingActivity settings = open();
        check(settings, false, true, false, true, false);
        // The first child of the ad container must be the in-house ResultFamilyAdView card.
        assertTrue(((ViewGroup) settings.findViewById(R.id.ad_container)).getChildAt(0) instanceof ResultFamilyAdView);

        // The flags are changed while the screen is open, so they can only reach the views if the
        // screen reads them again on pause and resume.
        flags(true, false, true, false, true);
        screen.pause().resume();
        idle(100);
        check(settings, true, false, true, false, true);
        settings.findViewById(R.id.white_list).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded for the tap, and it must
        // name WhiteList.
        assertEquals(WhiteList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnRowOrSwitchStoresItsOwnFlagAtOnce() {
        flags(true, true, true, true, true);
        SettingActivity settings = open();
        // Tapping each row's layout turns that row's flag off, and the weather row also turns the
        // floating window off.
        for (String row : ROWS) {
            settings.findViewById(id("setting_layout_" + row)).performClick();
        }
        idle(500);
        check(settings, false, false, false, false, false);
        assertTrue(!FloatDisplayController.isFloatSerachWindowShow(context));
        // The weather switch on its own, not only its row, must turn the flag and the floating
        // window back on.
        settings.findViewById(R.id.setting_weather_switch).performClick();
        idle(500);
        check(settings, false, false, true, false, false);
        assertTrue(FloatDisplayController.isFloatSerachWindowShow(context));
    }

    @Test
    public void aSwitchMovesStepByStepAndLooksDifferentOnAndOff() {
        Preferences.setRealTime(context, false);
        MaterialAnimatedSwitch sw = open().findViewById(R.id.setting_realtime_switch);
        // Thumb position and colour before the click, for comparing with the end state.
        float[] off = drawn(sw);
        sw.performClick();
        Set<Float> steps = new HashSet<>();
        // Runs main looper tasks one at a time until the realtime flag is stored, or until 60
        // distinct thumb positions have been seen. The switch must report RELEASE while it is
        // still moving.
        while (!Preferences.isRealTime(context) && steps.size() < 60) {
            assertEquals(MaterialAnimatedSwitchState.RELEASE, sw.getCurrentState());
            shadowOf(Looper.getMainLooper()).runOneTask();
            steps.add(drawn(sw)[0]);
        }
        float[] on = drawn(sw);
        // More than three distinct positions shows the thumb moved in steps rather than jumping.
        // It must end further right than it started, in the PRESS state.
        assertTrue(sw.getCurrentState() == MaterialAnimatedSwitchState.PRESS && steps.size() > 3 && on[0] > off[0]);
        // The filled circle's colour must differ between off and on.
        assertTrue(off[1] != on[1]);
    }

    @Test
    public void leavingAfterTurningUninstallReminderOnScansAppSizes() throws Exception {
        Phone.joinAppThreads();
        flags(true, true, true, true, true);
        Phone.installApp("com.example.notes", "Notes", false);
        PackageStats stats = new PackageStats("com.example.notes");
        stats.codeSize = 4096;
        // Registers the stats with the shadow package manager, so a size query for the notes
        // package can answer codeSize 4096.
        shadowOf(context.getPackageManager()).addPackage(context.getPackageManager().getPackageInfo("com.example.notes", 0), stats);
        // All flags start on. Leaving with no tap reads 0, and one tap turns the reminder off, so
        // that also reads 0. The next open starts from off, so one tap turns it on and leaving
        // must store the 4096-byte code size.
        assertEquals(0, leave(0));
        assertEquals(0, leave(1));
        assertEquals(4096, leave(1));
    }

    @Test
    public void aboutShowsTheInstalledVersionName() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versiontext)).getText().toString());
    }

    @Test
    public void theBackArrowClosesEachScreen() {
        // Each screen is built fresh, and the assertion message names the screen whose arrow did
        // not finish it.
        for (Class<? extends Activity> type : Arrays.asList(
                SettingActivity.class, WhiteList.class, WhiteListAdd.class, AboutActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            activity.findViewById(R.id.ic_go_up).performClick();
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }

    /** The size the uninstall scan stored after that many taps. */
    private long leave(int taps) throws InterruptedException {
        // Every call opens a new screen that starts from the stored flag, so taps made in earlier
        // calls carry over.
        SettingActivity settings = open();
        for (int i = 0; i < taps; i++) {
            settings.findViewById(R.id.setting_layout_uninstall_reminder).performClick();
            idle(500);
        }
        // Destroying the screen runs the leaving path. The app threads are then joined and the
        // looper idled, so any size scan started while leaving has stored its result before it is
        // read.
        screen.pause().stop().destroy();
        Phone.joinAppThreads();
        idle(100);
        return Preferences.getPackageSize("com.example.notes");
    }

    private SettingActivity open() {
        // setup drives the activity to resumed; the one-second idle then runs its posted work.
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        idle(1000);
        return screen.get();
    }

    /**
     * The first two setters take a context and the other three do not. Fewer than five arguments
     * throw ArrayIndexOutOfBoundsException.
     */
    private void flags(boolean... on) {
        Preferences.setRealTime(context, on[0]);
        Preferences.setUninstallReminder(context, on[1]);
        Preferences.setWeatherFloating(on[2]);
        Preferences.setWifiReminder(on[3]);
        Preferences.setBoostReminder(on[4]);
    }

    /**
     * For each row, builds a string from the stored flag, the hint text and whether the switch is
     * PRESS, and compares it with the expected form, for example "true On true". A mismatch
     * reports the row name.
     */
    private void check(SettingActivity settings, boolean... on) {
        boolean[] stored = {Preferences.isRealTime(context), Preferences.isUninstallReminder(context),
                Preferences.isWeatherFloating(), Preferences.isWifiReminder(), Preferences.isBoostReminder()};
        for (int i = 0; i < ROWS.length; i++) {
            TextView hint = settings.findViewById(id("setting_" + ROWS[i] + "_hit"));
            MaterialAnimatedSwitch sw = settings.findViewById(id("setting_" + ROWS[i] + "_switch"));
            assertEquals(ROWS[i], on[i] + (on[i] ? " On " : " Off ") + on[i],
                    stored[i] + " " + hint.getText() + " " + (sw.getCurrentState() == MaterialAnimatedSwitchState.PRESS));
        }
    }

    /**
     * Draws the switch onto a recording Canvas and keeps the centre x and the colour of the last
     * FILL-style circle drawn. Stroked circles are ignored.
     */
    private static float[] drawn(MaterialAnimatedSwitch sw) {
        final float[] drawn = new float[2];
        sw.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    drawn[0] = cx;
                    drawn[1] = paint.getColor();
                }
            }
        });
        return drawn;
    }

    /**
     * Ids are looked up by name at run time so one loop can serve all five rows. getIdentifier
     * gives 0 for a name it does not know.
     */
    private int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Moves the main looper clock forward, running every task that falls due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
