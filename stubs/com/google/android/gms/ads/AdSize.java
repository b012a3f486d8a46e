// Stand-in for the AdMob SDK, which is not served: loads answer no fill unless a test turns fill on.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public class AdSize {

    // Taken by the callers for a width that fills the screen.
    public static final int FULL_WIDTH = -1;

    // Taken by AdmobBannerAd for the default banner size when none is set (320 x 50 dp).
    public static final AdSize e = new AdSize(320, 50);

    private final int width;

    private final int height;

    // Taken by the callers for a size of width by height dp.
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
