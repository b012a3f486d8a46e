/*
 * Loads and shows an AdMob interstitial through the base ad loader. During loading, loadListener
 * reports the result. showAd then swaps in either the caller's listener from setAdListener or
 * overlayListener, which maps leaving the app to a click and opening to a show. Because
 * showInContainer returns false, the host view is hidden rather than filled.
 */
package com.xy.superbooster.ad.admob;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.library.ad.core.BaseAdLoader;

import java.util.List;

public class AdmobInterstitialAd extends BaseAdLoader<InterstitialAd> {
    
    private InterstitialAd interstitialAd;
    
    private AdListener adListener;

    private final AdListener loadListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            AdmobInterstitialAd.this.notifyResult("network_failure", errorCode);
        }

        @Override
        public void onAdLoaded() {
            // A load callback without a loaded ad is still reported as a failure, with a message
            // instead of an error code.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                AdmobInterstitialAd.this.notifyResult("network_success",
                        AdmobInterstitialAd.this.wrapAds(new InterstitialAd[]{interstitialAd}));
            } else {
                AdmobInterstitialAd.this.notifyResult("network_failure", "加载的回调成功,但是没有广告数据");
            }
        }
    };
    
    private final AdListener overlayListener = new AdListener() {
        @Override
        public void onAdLeftApplication() {
            if (AdmobInterstitialAd.this.adEventListener != null) {
                AdmobInterstitialAd.this.adEventListener.onAdClick(0);
            }
        }

        @Override
        public void onAdOpened() {
            if (AdmobInterstitialAd.this.adEventListener != null) {
                AdmobInterstitialAd.this.adEventListener.onAdShow(0);
            }
        }
    };
    
   
    @Override
    protected boolean showInContainer() {
        return false;
    }

    public AdmobInterstitialAd(String adId) {
        super(adId);
    }
    
    public AdmobInterstitialAd setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    @Override
    protected void showAd(ViewGroup hostView, List<InterstitialAd> list) {
        hostView.setVisibility(View.GONE);
        // Shows only the first ad, so the list must not be empty.
        InterstitialAd ad = list.get(0);
        // Once overlayListener is chosen it stays stored in adListener. A caller-supplied listener
        // replaces it entirely, so overlay events reach adEventListener only when no custom
        // listener was set.
        if (adListener == null) {
            adListener = overlayListener;
        }
        ad.setAdListener(adListener);
        ad.show();
    }

    @Override
    protected boolean loadAd(int index) {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(com.library.ad.AdLibrary.getContext());
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(loadListener);
        interstitialAd.loadAd(adRequest);
        return true;
    }
}
