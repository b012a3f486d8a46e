/*
 * Checks interstitials from preload to close. preloadOnSplash runs SplashActivity with fill on for
 * a second, destroys it and turns fill off, so later requests fail and a test sees only what the
 * splash cached. ResultActivity's buttons and back then show a cached interstitial over the
 * screen, and go on to the next screen or finish only after it closes. Other tests cover the
 * choice between two cached units by priority and a retry after a failed load. tearDown resets the
 * ad state through Phone.resetAds.
 */
package com.xy.superbooster.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.ad.core.AdManager;
import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.admob.AdmobInterstitialAd;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.exit.ExitAdHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interstitials: the splash preloads them, a screen shows one over itself and goes on when it
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @After
    public void tearDown() throws Exception {
        Phone.resetAds();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void preloadOnSplash() {
        com.google.android.gms.ads.AdRequest.setFillForTest(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(Duration.ofSeconds(1));
        splash.pause().stop().destroy();
        // Fill goes off only after the splash is gone, so its preloads fill and every later
        // request fails.
        com.google.android.gms.ads.AdRequest.setFillForTest(false);
    }

    private static ResultActivity result(ActivityController<ResultActivity> controller) {
        controller.setup();
        // A second of idling lets the screen's delayed work run before the test acts.
        idle(Duration.ofSeconds(1));
        return controller.get();
    }

    private static String next(ResultActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so a test can assert that a click is still waiting on an
        // ad.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theWifiCheckOpensWhenTheInterstitialCloses() {
        preloadOnSplash();
        assertTrue(AdManager.isLoaded("YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
        ResultActivity activity = result(Robolectric.buildActivity(ResultActivity.class));

        activity.findViewById(R.id.wifi_guide_button).performClick();
        // Nothing opens at the click while the interstitial is showing.
        assertNull(next(activity));
        idle(Duration.ofSeconds(1));
        // Once the ad closes the check opens; the used unit is no longer cached and the second
        // unit is.
        assertEquals(DetectActivity.class.getName(), next(activity));
        assertFalse(AdManager.isLoaded("YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
        assertTrue(AdManager.isLoaded(" YOUR_ADMOB_SECOND_INTERSTITIAL_UNIT_ID"));
    }

    @Test
    public void withNoInterstitialTheWifiCheckOpensAtOnce() {
        ResultActivity activity = result(Robolectric.buildActivity(ResultActivity.class));
        activity.findViewById(R.id.wifi_guide_button).performClick();
        assertEquals(DetectActivity.class.getName(), next(activity));
    }

    @Test
    public void theHigherPriorityOfTwoCachedInterstitialsIsShown() {
        preloadOnSplash();
        LinearLayout host = new LinearLayout(result(Robolectric.buildActivity(ResultActivity.class)));
        // Priority 3 beats 1: the high unit is taken from the cache and the low one stays loaded.
        AdManager.request(new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_LOW").setPriority(1),
                new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_HIGH").setPriority(3))
                .setContainer(host).show();

        assertFalse(AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_HIGH"));
        assertTrue(AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_LOW"));
    }

    @Test
    public void aFailedLoadIsTriedOnceMore() {
        // The preload starts while fill is off and fails. Fill then goes on, and within a second
        // the unit is cached, so the failed load was tried again.
        ExitAdHelper.preloadExitAds();
        com.google.android.gms.ads.AdRequest.setFillForTest(true);
        idle(Duration.ofSeconds(1));
        assertTrue(AdManager.isLoaded("ca-app-pub-0000000000000000/0000000001"));
    }

    @Test
    public void backShowsTheExitAdAndTheExitAnimationFinishesTheScreen() {
        preloadOnSplash();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class);
        ResultActivity activity = result(controller);
        ViewGroup content = activity.findViewById(android.R.id.content);

        activity.onBackPressed();
        // Back does not finish at once; the interstitial's container is added as a second child of
        // the content view.
        assertFalse(activity.isFinishing());
        assertEquals(2, content.getChildCount());
        // The interstitial shows over the screen and hides the container it was given.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        idle(Duration.ofSeconds(1));
        // The interstitial covered the screen: it comes back to the front.
        controller.pause().resume();
        // After the screen resumes, ten seconds cover the exit animation, which finishes the
        // screen.
        idle(Duration.ofSeconds(10));
        assertTrue(activity.isFinishing());
    }
}
