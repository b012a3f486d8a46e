/*
 * Loads an AdMob banner for the base ad loader, and each load builds a fresh AdView with the
 * configured size. The listener reports success with that view wrapped as a one-item result,
 * failure with the error code, and an ad opening as a click at index 0.
 */
package com.xy.superbooster.ad.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.library.ad.core.BaseAdLoader;

public class AdmobBannerAd extends BaseAdLoader<AdView> {
    
    /**
     * Holds the view from the most recent loadAd; onAdLoaded wraps whatever this references when
     * the callback fires.
     */
    private AdView adView;
    
    private AdSize adSize;
    
    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdmobBannerAd.this.notifyResult("network_failure", errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            AdmobBannerAd.this.notifyResult("network_success",
                    AdmobBannerAd.this.wrapAds(new AdView[]{adView}));
        }

        @Override
        public void onAdOpened() {
            if (AdmobBannerAd.this.adEventListener != null) {
                AdmobBannerAd.this.adEventListener.onAdClick(0);
            }
        }
    };

    public AdmobBannerAd(String adId) {
        super(adId);
    }

    public AdmobBannerAd setAdSize(AdSize adSize) {
        this.adSize = adSize;
        return this;
    }

    @Override
    protected boolean loadAd(int index) {
        adView = new AdView(com.library.ad.AdLibrary.getContext());
        adView.setAdUnitId(adId);
        // With no size set, falls back to AdSize.e and stores it, so later loads reuse it.
        if (adSize == null) {
            adSize = AdSize.e;
        }
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
        return true;
    }
}
