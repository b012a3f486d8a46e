/*
 * Configures sources for the ad library's AdManager and hands them over in two ways. preloadAds
 * builds four sources, each with an 8-second timeout, and passes them to AdManager for preloading.
 * loadNativeAds builds sources with view classes and priorities and asks AdManager to show an ad
 * inside a given LinearLayout. It does this only while that layout is empty and its activity is
 * still alive. Neither method keeps state; every call builds new source objects.
 */
package com.xy.superbooster.ad.realtime;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdSource;
import com.library.ad.core.AdRequest;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.baidu.SettingBaiduNativeView;
import com.xy.superbooster.ad.facebook.FacebookAdBuilder;
import com.xy.superbooster.ad.facebook.FacebookNativeAdViewRealtime;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class RealtimeAdLoader {

    /**
     * 预加载广告
     */
    public static void preloadAds() {
        // 3600000 ms is one hour of cache time, and 8000 ms gives each source eight seconds to
        // load.
        AdSource facebookB = new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_1").setCacheTime(3600000l).setTimeout(8000l);
        AdSource facebookA = new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_2").setCacheTime(3600000l).setTimeout(8000l);
        AdSource baidu = new BaiduNativeAdLoader("YOUR_BAIDU_AD_PLACE_ID").setCacheTime(3600000l).setTimeout(8000l);

        AdSource admob = new AdmobBannerAd("YOUR_ADMOB_AD_UNIT_ID")
                .setAdSize(new AdSize(AdSize.FULL_WIDTH, 320)).
                        setViewClass(AdMobBannerAdView.class).
                        setCacheTime(3600000l).setTimeout(8000l);

        List<AdSource> loaders = new ArrayList<AdSource>();
        loaders.add(facebookB);
        loaders.add(facebookA);
        loaders.add(baidu);
        loaders.add(admob);
        AdManager.request(loaders).preload(true);
    }

    /**
     * 布局为空且所在页面仍有效时，加载原生广告并显示到布局中
     */
    public static void loadNativeAds(LinearLayout container, AdRequest.Listener listener) {
        // A container that already holds a child is left as it is, so repeated calls do not
        // request a second ad into it.
        if (container.getChildCount() <= 0) {
            // Skips the request when DeviceUtils reports that the container's activity is dead, so
            // nothing is attached to a finished screen.
            if (!DeviceUtils.isViewInDeadActivity(container)) {
                new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_1").
                        setViewClass(FacebookNativeAdViewRealtime.class).
                        setPriority(4).setTimeout(6000l).
                        setCacheTime(3600000l);
                new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_2").
                        setViewClass(FacebookNativeAdViewRealtime.class).
                        setPriority(3).setTimeout(6000l).
                        setCacheTime(3600000l);
                AdSource baidu = new BaiduNativeAdLoader("YOUR_BAIDU_AD_PLACE_ID").
                        setViewClass(SettingBaiduNativeView.class)
                        .setCacheTime(3600000l).setTimeout(6000l).setPriority(2);
                // Uses the same full-width, 320-high size and view class as the preloaded admob
                // source, but with a 6000 ms timeout and priority 1.
                AdSource admob = new AdmobBannerAd("YOUR_ADMOB_AD_UNIT_ID")
                        .setAdSize(new AdSize(AdSize.FULL_WIDTH, 320)).
                                setViewClass(AdMobBannerAdView.class).
                                setCacheTime(3600000l).setTimeout(6000l).setPriority(1);
                List<AdSource> loaders = new ArrayList<AdSource>();
                loaders.add(baidu);
                loaders.add(admob);
                // The listener and container are set before show(), so the result is reported to
                // the caller and the ad view is placed in this container.
                AdManager.request(loaders).setListener(listener).setContainer(container).show();
            }
        }
    }
}
