/*
 * Drives the result screen's banner slot through AdLoader and AdManager, switching AdMob fill with
 * AdRequest.setFillForTest. result() builds ResultActivity and idles the main looper for a second,
 * so pending loads and fallbacks settle before slotAd checks that the slot holds exactly one view.
 * The tests cover the fallback family card and its store link, a filled AdMob banner, a preloaded
 * banner used once and expired after an hour, and a source passed over when its timeout runs out.
 * tearDown calls Phone.resetAds so that cached ads do not carry into the next test.
 */
package com.xy.superbooster.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.library.ad.core.AdManager;
import com.xy.superbooster.Phone;
import com.library.ad.core.AdRequest;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.myad.ResultFamilyAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner slot of the result screen: Baidu, then AdMob, then the family card.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    @After
    public void tearDown() throws Exception {
        Phone.resetAds();
    }

    private static void fill(boolean fill) {
        // Sets the answer for requests made from now on. A request already made keeps its answer,
        // so the tests switch fill off right after a load to make any later request fail.
        com.google.android.gms.ads.AdRequest.setFillForTest(fill);
    }

    private static void idle(Duration duration) {
        // Runs the main-looper tasks due within the duration on the virtual clock, so timeouts and
        // delayed loads fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static ResultActivity result() {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        return activity;
    }

    private static View slotAd(ResultActivity activity) {
        LinearLayout slot = activity.findViewById(R.id.nativeAdContainer);
        // Fails both when the slot stayed empty and when more than one ad view landed in it.
        assertEquals(1, slot.getChildCount());
        return slot.getChildAt(0);
    }

    @Test
    public void withNoFillTheFamilyCardShowsAndOpensTheStoreWithReferrer() {
        // Fill is never turned on here, so no AdMob source fills and the slot falls back to the
        // family card.
        ResultActivity activity = result();

        View card = slotAd(activity);
        assertTrue(card instanceof ResultFamilyAdView);
        card.findViewById(R.id.ad_call_to_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer is URL-encoded into one query parameter; any change to its source, medium,
        // content or campaign breaks this exact match.
        assertEquals("http://play.google.com/store/apps/details?id=com.xy.call.blocker"
                + "&referrer=utm_source%3DSuperBooster%26utm_medium%3Dself%26utm_content%3DBanner"
                + "%26utm_campaign%3Dself_ad", store.getDataString());
    }

    @Test
    public void aFilledAdmobBannerIsBoundInTheSlot() {
        fill(true);
        View banner = slotAd(result());

        assertTrue(banner instanceof AdMobBannerAdView);
        // The banner view wraps the AdView as its first child.
        assertTrue(((AdMobBannerAdView) banner).getChildAt(0) instanceof AdView);
    }

    @Test
    public void baiduWithANonNumericPlaceIdFailsWithoutARequest() {
        // A bare layout with the activity as context; it is never attached to the screen, and only
        // its children are checked.
        LinearLayout slot = new LinearLayout(result());
        fill(true);
        // An empty listener: only what lands in the slot is checked.
        AdLoader.loadBanner(slot, new AdRequest.Listener() {
        });
        // AdMob was asked within the call: Baidu had no answer to wait for.
        fill(false);
        idle(Duration.ofSeconds(1));

        assertTrue(slot.getChildAt(0) instanceof AdMobBannerAdView);
    }

    @Test
    public void aPreloadedBannerIsShownFirstUntilItExpires() {
        fill(true);
        AdLoader.preloadBanners();
        idle(Duration.ofSeconds(1));
        fill(false);
        // The preload cached the unit while fill was on. The screen takes that banner and the
        // cache is empty afterwards, so a cached banner is used once.
        assertTrue(AdManager.isLoaded("ADMOB_BANNER_UNIT_ID"));
        assertTrue(slotAd(result()) instanceof AdMobBannerAdView);
        assertFalse(AdManager.isLoaded("ADMOB_BANNER_UNIT_ID"));

        fill(true);
        AdLoader.preloadBanners();
        idle(Duration.ofSeconds(1));
        fill(false);
        // An hour on, the preloaded banner no longer counts as loaded, and with fill off the slot
        // falls back to the family card.
        idle(Duration.ofHours(1));
        assertFalse(AdManager.isLoaded("ADMOB_BANNER_UNIT_ID"));
        assertTrue(slotAd(result()) instanceof ResultFamilyAdView);
    }

    @Test
    public void aSourceThatDoesNotAnswerInItsTimeoutIsPassedOver() {
        LinearLayout slot = new LinearLayout(result());
        // loadAd returns true but never answers, so this source neither fills nor fails; only its
        // 6000 ms timeout ends the wait.
        AdmobBannerAd silent = new AdmobBannerAd("SILENT") {
            @Override
            protected boolean loadAd(int index) {
                return true;
            }
        };
        fill(true);
        // Priority 2 puts the silent source before the AdMob unit at priority 1, so the slot waits
        // on the silent one first.
        AdManager.request(silent.setViewClass(AdMobBannerAdView.class).setTimeout(6000L).setPriority(2),
                new AdmobBannerAd("ADMOB_BANNER_UNIT_ID").setViewClass(AdMobBannerAdView.class).setPriority(1))
                .setContainer(slot).show();

        // At 5900 ms the 6000 ms timeout has not run out; 200 ms more passes it, and the next
        // source fills the slot.
        idle(Duration.ofMillis(5900));
        assertEquals(0, slot.getChildCount());
        idle(Duration.ofMillis(200));
        assertEquals(1, slot.getChildCount());
    }
}
