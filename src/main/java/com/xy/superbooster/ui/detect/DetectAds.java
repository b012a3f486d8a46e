/*
 * Loads and shows the ads on the detection screen through AdManager, each request built from a
 * list of AdSource objects with a one-hour cache time (3600000 ms). loadTopAds and
 * preloadInterstitial only warm the cache. loadNativeAds and showInterstitial display ads from it,
 * and loadNativeAds falls back to FamilyAdShower when no native ad loads. Readiness is looked up
 * by unit-id string, so the ids used to preload, show and check must match character for
 * character.
 */
package com.xy.superbooster.ui.detect;

import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdSource;
import com.library.ad.core.AdRequest;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.admob.AdmobInterstitialAd;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.baidu.DetectBaiduNativeView;
import com.xy.superbooster.ad.myad.FamilyAdShower;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class DetectAds {

    /**
     * Preloads the Baidu native ad and the AdMob banner ad.
     */
    public static void loadTopAds() {

        // Cached for one hour, and a load gives up after 8 seconds; loadNativeAds uses the same
        // ids with a shorter 6-second timeout.
        AdSource baiduAd = new BaiduNativeAdLoader("YOUR_BAIDU_AD_PLACE_ID")
                .setCacheTime(3600000L)
                .setTimeout(8000L);
        AdSource admobAd = new AdmobBannerAd("YOUR_ADMOB_BANNER_UNIT_ID")
                .setAdSize(new AdSize(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        320
                ))
                .setViewClass(AdMobBannerAdView.class)
                .setCacheTime(3600000L)
                .setTimeout(8000L);

        List<AdSource> ads = new ArrayList<>();
        ads.add(baiduAd);
        ads.add(admobAd);
        AdManager.request(ads).preload(true);
    }


    public static void loadNativeAds(final ViewGroup container) {
        // Returns early if the container already holds a child, so repeated calls don't stack a
        // second ad on the first, or if its activity is dead.
        if (container.getChildCount() > 0 || DeviceUtils.isViewInDeadActivity(container)) return;

        AdSource baiduAd = new BaiduNativeAdLoader("YOUR_BAIDU_AD_PLACE_ID")
                .setViewClass(DetectBaiduNativeView.class)
                .setCacheTime(3600000L)
                .setTimeout(6000L)
                .setPriority(2);
        AdSource admobAd = new AdmobBannerAd("YOUR_ADMOB_BANNER_UNIT_ID")
                .setAdSize(new AdSize(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        320
                ))
                .setViewClass(AdMobBannerAdView.class)
                .setCacheTime(3600000L)
                .setTimeout(6000L)
                .setPriority(1);

        List<AdSource> ads = new ArrayList<>();
        ads.add(baiduAd);
        ads.add(admobAd);
        AdManager.request(ads)
                .setContainer(container)
                .setListener(new AdRequest.Listener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onFailed() {
                        // When neither source loads, the container is filled by FamilyAdShower
                        // instead of being left empty.
                        FamilyAdShower.show(container);
                    }
                }).show();
    }

    /**
     * Returns true only if a cached interstitial exists for either unit, and then only means a
     * show request was sent. When it returns false, onClosed is never run, so the caller must
     * carry on by itself.
     */
    public static boolean showInterstitial(ViewGroup anchorView, final Runnable onClosed) {
        boolean isShown = false;

        if (isInterstitialReady()) {
            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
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
            com.facebook.ads.AdListener audienceListener = new com.facebook.ads.AdListener() {
                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // Both units share adListener, so onClosed runs whichever of the two is shown.
            AdSource interstitialAd = new AdmobInterstitialAd("YOUR_ADMOB_INTERSTITIAL_UNIT_ID").setAdListener(adListener)
                    .setPriority(3).setCacheTime(3600000L);
            AdSource secondInterstitialAd = new AdmobInterstitialAd(" YOUR_ADMOB_SECOND_INTERSTITIAL_UNIT_ID").setAdListener(adListener)
                    .setPriority(1).setCacheTime(3600000L);
            AdManager.request(interstitialAd,
                    secondInterstitialAd)
                    .setContainer(anchorView)
                    .show();
            isShown = true;
        }
        return isShown;
    }

    public static void preloadInterstitial() {
        AdManager.request(new AdmobInterstitialAd("YOUR_ADMOB_INTERSTITIAL_UNIT_ID").setCacheTime(3600000L),
                new AdmobInterstitialAd(" YOUR_ADMOB_SECOND_INTERSTITIAL_UNIT_ID").setCacheTime(3600000L)
        ).preload(true);
    }

    private static boolean isInterstitialReady() {
        boolean isAdmobReady = AdManager.isLoaded("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        // The second unit is checked only when the first has nothing loaded.
        return isAdmobReady || AdManager.isLoaded(" YOUR_ADMOB_SECOND_INTERSTITIAL_UNIT_ID");
    }
}
