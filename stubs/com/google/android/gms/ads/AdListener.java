// Stand-in for the AdMob SDK, which is not served: loads answer no fill unless a test turns fill on.
package com.google.android.gms.ads;

/**
 * Callbacks of AdView and InterstitialAd, all called on the main looper. Each does nothing
 * unless overridden.
 */
public abstract class AdListener {

    // Taken for a failed load; the stand-in passes 3 (no fill).
    public void onAdFailedToLoad(int errorCode) {
    }

    // Taken for a load that filled.
    public void onAdLoaded() {
    }

    // Taken for the ad opening over the screen (a click on a banner, an interstitial shown).
    public void onAdOpened() {
    }

    // Taken for the interstitial being dismissed.
    public void onAdClosed() {
    }

    // Taken for the user leaving the app through the ad.
    public void onAdLeftApplication() {
    }
}
