/*
 * Wraps a loaded AdView for the ad library's BaseAdView. bindAd adds it as a child and keeps it,
 * and release destroys it and drops the reference.
 */
package com.xy.superbooster.ad.admob;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;
import com.library.ad.core.BaseAdView;

/**
 * Holds the loaded banner: the AdView itself is added as this view's child.
 */
public class AdMobBannerAdView extends BaseAdView<AdView> {

    private AdView adView;

    public AdMobBannerAdView(Context context) {
        super(context);
    }

    public AdMobBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindAd(AdView ad) {
        adView = ad;
        addView(adView);
    }

    @Override
    public void release() {
        // The null check makes release a no-op before bindAd or when it is called twice.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
