// Stand-in for the AdMob SDK, which is not served: loads answer no fill unless a test turns fill on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. loadAd answers onAdFailedToLoad(3) (no fill) on the main looper, or onAdLoaded
 * when a test has called AdRequest.setFillForTest(true).
 */
public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String adUnitId;

    private AdSize adSize;

    private AdListener adListener;

    // Taken by AdmobBannerAd for a banner made from the library's context.
    public AdView(Context context) {
        super(context);
    }

    // Taken for the ad unit the banner loads.
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Taken for the banner's size.
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // Taken for the listener that hears the load result and the opening.
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Taken for starting a load; the result is posted to the listener on the main looper.
    public void loadAd(AdRequest adRequest) {
        // Unlike AdMob, which asks its servers, the answer here is fixed when loadAd is called: a
        // later setFillForTest call does not change a load already pending.
        final boolean fill = AdRequest.fillForTest;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fill) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    // Taken for freeing the banner; it drops pending callbacks and the listener.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
