// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

/**
 * Callbacks of a NativeAd, called on the main looper.
 */
public interface AdListener {

    // Taken for a failed load; the stand-in always sends no fill.
    void onError(Ad ad, AdError adError);

    // Taken for a load that filled.
    void onAdLoaded(Ad ad);

    // Taken for a click on a registered view.
    void onAdClicked(Ad ad);

    // Taken for the ad's impression being logged.
    void onLoggingImpression(Ad ad);
}
