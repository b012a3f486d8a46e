/*
 * Binds no ad to the result card and to the banner, both created in code, and requires each to
 * hide with GONE, so that an empty slot takes no space.
 */
package com.xy.superbooster.ad.facebook;

import android.view.View;

import com.xy.superbooster.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The Audience Network views that the ad slots bind. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewsTest {

    @Test
    public void withNoAdTheCardAndTheBannerHide() {
        BaseFacebookNativeView card = new FacebookNativeAdViewResult(Phone.context());
        card.bindAd(null);
        assertEquals(View.GONE, card.getVisibility());

        FacebookBannerAdView banner = new FacebookBannerAdView(Phone.context());
        banner.bindAd(null);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
