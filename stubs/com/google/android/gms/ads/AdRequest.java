// Stand-in for the AdMob SDK, which is not served: loads answer no fill unless a test turns fill on.
package com.google.android.gms.ads;

/**
 * An ad request. It carries nothing; it also holds the one switch, for tests only, that makes
 * the AdMob stand-ins fill.
 */
public class AdRequest {

    // Read by AdView and InterstitialAd when they load: false (the default) answers no fill.
    static boolean fillForTest;

    private AdRequest() {
    }

    // For tests only: true makes later AdView and InterstitialAd loads fill, false ends it.
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    // The loaders build each request with new AdRequest.Builder().build().
    public static class Builder {

        // Taken by the loaders for an empty request builder.
        public Builder() {
        }

        // Taken by the loaders for the finished request.
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
