/*
 * Builds ad requests for the shared AdManager. Banners combine a Baidu native source with a
 * full-width AdMob banner, and interstitials combine two AdMob units. The preload methods call
 * preload(true) with no container, using the same unit ids and cache time as the display methods.
 * loadBanner and showInterstitial attach a container and call show(). showInterstitial shows
 * nothing unless isInterstitialLoaded already finds a unit loaded, so preloadInterstitials has to
 * have run first.
 */
package com.xy.superbooster.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdSource;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.admob.AdmobInterstitialAd;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.baidu.DetectBaiduNativeView;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    /**
     * Unlike loadBanner, the Baidu source gets no view class, neither source gets a priority, and
     * both use an 8000 timeout instead of 6000.
     */
    public static void preloadBanners() {
        AdSource baiduAd = new BaiduNativeAdLoader("BAIDU_AD_ID")
                .setCacheTime(3600000L)
                .setTimeout(8000L);

        AdSource googleAd = new AdmobBannerAd("ADMOB_BANNER_UNIT_ID")
                .setAdSize(new AdSize(AdSize.FULL_WIDTH, 320))
                .setViewClass(AdMobBannerAdView.class)
                .setCacheTime(3600000L).setTimeout(8000L);

        List<AdSource> loaderList = new ArrayList<AdSource>();
        loaderList.add(baiduAd);
        loaderList.add(googleAd);

        AdManager.request(loaderList)
                .preload(true);
    }


    public static void loadBanner(LinearLayout adContainer, AdRequest.Listener listener) {
        // Skips the request when the container already has a child, so repeated calls do not stack
        // a second banner. It also skips when DeviceUtils reports that the view's activity is
        // dead.
        if(adContainer.getChildCount() > 0
                || DeviceUtils.isViewInDeadActivity(adContainer)) return;

        // Baidu gets priority 2 and AdMob gets 1; how these values rank the sources is decided
        // inside AdManager.
        AdSource baiduAd = new BaiduNativeAdLoader("BAIDU_AD_ID")
                .setViewClass(DetectBaiduNativeView.class)
                .setCacheTime(3600000L).setTimeout(6000L).setPriority(2);

        AdSource googleAd = new AdmobBannerAd("ADMOB_BANNER_UNIT_ID")
                .setAdSize(new AdSize(AdSize.FULL_WIDTH, 320))
                .setViewClass(AdMobBannerAdView.class)
                .setCacheTime(3600000L).setTimeout(6000L).setPriority(1);

        List<AdSource> loaderList = new ArrayList<AdSource>();
        loaderList.add(baiduAd);
        loaderList.add(googleAd);

        // The caller's listener is passed straight to this request's onLoaded, onShown and
        // onFailed callbacks.
        AdManager.request(loaderList)
                .setListener(listener)
                .setContainer(adContainer)
                .show();
    }

    /**
     * Returns whether either interstitial unit was already loaded. When it returns false, nothing
     * is requested and onClosed is never run here, so the caller has to carry on by itself. When
     * it returns true, onClosed runs on AdMob's close callback, so it must not be null.
     */
    public static boolean showInterstitial(ViewGroup container, final Runnable onClosed) {
        boolean result = isInterstitialLoaded();

        if (result) {

            final AdListener googleListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    onClosed.run();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }
            };

            // Created but never attached to any ad
            new com.facebook.ads.AdListener() {
                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }
            };

            // Both units share one listener, so closing whichever one is shown runs onClosed.
            // These id strings must match the ones checked in isInterstitialLoaded.
            AdSource googleAdHigh = new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_HIGH")
                    .setAdListener(googleListener)
                    .setPriority(3)
                    .setCacheTime(3600000L);

            AdSource googleAdLow = new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_LOW")
                    .setAdListener(googleListener)
                    .setPriority(1)
                    .setCacheTime(3600000L);

            AdManager.request(googleAdHigh, googleAdLow)
                    .setContainer(container)
                    .show();
        }

        return result;
    }

    public static void preloadInterstitials() {
        AdSource googleAdHigh = new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_HIGH")
                .setCacheTime(3600000L);

        AdSource googleAdLow = new AdmobInterstitialAd("ADMOB_INTERSTITIAL_UNIT_ID_LOW")
                .setCacheTime(3600000L);

        AdManager.request(googleAdHigh, googleAdLow)
                .preload(true);
    }


    /**
     * Only the low unit being cached is enough to return true.
     */
    private static boolean isInterstitialLoaded() {
        return AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_HIGH")
                || AdManager.isLoaded("ADMOB_INTERSTITIAL_UNIT_ID_LOW");
    }
}
