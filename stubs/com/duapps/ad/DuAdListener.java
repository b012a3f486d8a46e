// Stand-in for the DAP (Du) ad SDK, which is not served: loads answer no fill.
package com.duapps.ad;

/**
 * Callbacks of a DuNativeAd, called on the main looper.
 */
public interface DuAdListener {

    // Taken for a load that filled.
    void onAdLoaded(DuNativeAd ad);

    // Taken for a failed load; the stand-in always sends no fill.
    void onError(DuNativeAd ad, AdError error);

    // Taken for a click on the registered view.
    void onClick(DuNativeAd ad);
}
