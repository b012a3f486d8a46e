// Stand-in for the DAP (Du) ad SDK, which is not served: loads answer no fill.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A native ad. load() answers onError with "No fill" on the main looper, so the ad never loads
 * and its texts and image addresses stay null.
 */
public class DuNativeAd {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int placeId;

    private DuAdListener listener;

    // Taken by BaiduNativeAdLoader for an ad of the given place id, made from the library's context.
    public DuNativeAd(Context context, int placeId) {
        this.placeId = placeId;
    }

    // Taken for fetching the ad ahead of load(); there is nothing to fetch here.
    public void fill() {
    }

    // Taken for the listener that hears the load result and clicks.
    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    // Taken for starting a load; no fill is posted to the listener on the main looper.
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    // Taken for the address of the ad's icon.
    public String getIconUrl() {
        return null;
    }

    // Taken for the address of the ad's cover image.
    public String getImageUrl() {
        return null;
    }

    // Taken for the ad's title.
    public String getTitle() {
        return null;
    }

    // Taken for the ad's short description.
    public String getShortDesc() {
        return null;
    }

    // Taken for the ad's call-to-action text.
    public String getCallToAction() {
        return null;
    }

    // Taken for making the view report clicks to the listener; nothing is ever clicked here.
    public void registerViewForInteraction(View view) {
    }
}
