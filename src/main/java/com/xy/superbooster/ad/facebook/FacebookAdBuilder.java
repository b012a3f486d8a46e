/*
 * Loads native ads for the ad library's BaseAdLoader. loadAd creates a NativeAd for adId, attaches
 * the shared listener and starts the request; the listener then reports failure or success through
 * notifyResult and forwards clicks to adEventListener. The nativeAd field links the request to the
 * success callback, so a new loadAd replaces what onAdLoaded will hand over.
 */
package com.xy.superbooster.ad.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.library.ad.AdLibrary;
import com.library.ad.core.BaseAdLoader;

/**
 * Native ad loader. Each load builds a fresh NativeAd, and the listener turns its callbacks into
 * load results and click events.
 */
public class FacebookAdBuilder extends BaseAdLoader<NativeAd> {

    private NativeAd nativeAd;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Joins the SDK's message and code: message "X" with code 7 gives "ErrorMessage: X,
            // ErrorCode:7", with no space after the last colon.
            FacebookAdBuilder.this.notifyResult("network_failure",
                    "ErrorMessage: " + adError.getErrorMessage() + ", ErrorCode:"
                            + adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Hands over the most recently created nativeAd as a one-element array, wrapped by the
            // base class.
            FacebookAdBuilder.this.notifyResult("network_success",
                    FacebookAdBuilder.this.wrapAds(new NativeAd[]{nativeAd}));
        }

        // Clicks are reported for index 0.
        @Override
        public void onAdClicked(Ad ad) {
            if (FacebookAdBuilder.this.adEventListener != null) {
                FacebookAdBuilder.this.adEventListener.onAdClick(0);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    public FacebookAdBuilder(String adId) {
        super(adId);
    }

    @Override
    protected boolean loadAd(int index) {
        nativeAd = new NativeAd(AdLibrary.getContext(), adId);
        nativeAd.setAdListener(adListener);
        nativeAd.loadAd();
        // Always returns true. The outcome arrives later through adListener.
        return true;
    }
}
