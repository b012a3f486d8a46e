// Stand-in for the AdMob SDK, which is not served: loads answer no fill unless a test turns fill on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. loadAd answers onAdFailedToLoad(3) (no fill) on the main looper, or, when a
 * test has called AdRequest.setFillForTest(true), becomes loaded and answers onAdLoaded; show()
 * then posts onAdOpened and onAdClosed and leaves it unloaded.
 */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private String adUnitId;

    private AdListener adListener;

    private boolean loaded;

    // Taken by AdmobInterstitialAd for an ad made from the library's context.
    public InterstitialAd(Context context) {
    }

    // Taken for the ad unit the ad loads.
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Taken for the listener that hears the load result, then (swapped) the opening and closing.
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Taken for starting a load; the result is posted to the listener on the main looper.
    public void loadAd(AdRequest adRequest) {
        final boolean fill = AdRequest.fillForTest;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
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

    // Taken for whether a filled ad is ready to show.
    public boolean isLoaded() {
        return loaded;
    }

    // Taken for showing a loaded ad: it opens and closes at once, and is used up.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // AdMob calls onAdClosed only once the user dismisses the full-screen ad; here nothing is
        // drawn and onAdOpened and onAdClosed are posted back to back in one message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
