/*
 * Loads DuAd native ads for the base ad loader, using adId as a numeric placement id. Results come
 * back through this class's own DuAdListener callbacks: a load wraps the held ad as a one-item
 * success, an error becomes a failure message with its code, and a click is forwarded as
 * onAdClick(0). Before the base loader caches ads, a pre-cache callback starts fetching each ad's
 * icon and cover image through Volley.
 */
package com.xy.superbooster.ad.baidu;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.library.ad.core.BaseAdLoader;
import com.library.ad.log.AdLogger;
import com.xy.superbooster.ad.utils.VolleyManager;

import java.util.List;

public class BaiduNativeAdLoader extends BaseAdLoader<DuNativeAd> implements DuAdListener {

    private DuNativeAd nativeAd;

    public BaiduNativeAdLoader(String adId) {
        super(adId);
        // The callback runs after the field initializers, so emptyVolleyListener is set by the
        // time it is used. Its handlers are empty because only starting the fetch matters here.
        setPreCacheCallback(new BaseAdLoader.PreCacheCallback<DuNativeAd>() {

            @Override
            public void onBeforeCache(List<DuNativeAd> list) {
                if (list != null && !list.isEmpty()) {
                    for (DuNativeAd ad : list) {
                        final String iconUrl = ad.getIconUrl();
                        VolleyManager.getInstance(com.library.ad.AdLibrary.getContext()).loadImage(
                                iconUrl, emptyVolleyListener);
                        AdLogger.log("数据放入缓存之前，开始下载小图片，地址是：" + iconUrl);
                        final String imageUrl = ad.getImageUrl();
                        VolleyManager.getInstance(com.library.ad.AdLibrary.getContext()).loadImage(
                                imageUrl, emptyVolleyListener);
                        AdLogger.log("数据放入缓存之前，开始下载大图片，地址是：" + imageUrl);
                    }
                }
            }

        });
    }

    @Override
    protected boolean loadAd(int index) {
        // A non-numeric adId or a value of 0 leaves placeId at 0, so no request is made and false
        // is returned.
        int placeId = 0;
        try {
            placeId = Integer.parseInt(adId);
        } catch (Exception ignore) {
        }
        if (placeId != 0) {
            nativeAd = new DuNativeAd(com.library.ad.AdLibrary.getContext(), placeId);
            nativeAd.fill();
            nativeAd.setMobulaAdListener(BaiduNativeAdLoader.this);
            nativeAd.load();
            return true;
        }
        return false;
    }

    @Override
    public void onAdLoaded(DuNativeAd ad) {
        // Wraps the nativeAd field, not the callback's ad argument.
        notifyResult("network_success", wrapAds(new DuNativeAd[]{nativeAd}));
    }

    @Override
    public void onError(DuNativeAd ad, AdError error) {
        notifyResult("network_failure", "ErrorMessage: " + error.getErrorMessage() + ", ErrorCode:"
                + error.getErrorCode());
    }

    @Override
    public void onClick(DuNativeAd ad) {
        if (adEventListener != null) {
            adEventListener.onAdClick(0);
        }
    }

    ImageLoader.ImageListener emptyVolleyListener = new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {

        }

    };
}
