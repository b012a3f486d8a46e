// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * A native ad. loadAd answers onError with "No fill" on the main looper, so the ad never loads:
 * isAdLoaded() stays false and its texts and images stay null.
 */
public class NativeAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final String placementId;

    private AdListener adListener;

    // Taken for an ad of the given placement, made from the library's context.
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    // Taken for the listener that hears the load result and clicks.
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // Taken for starting a load; no fill is posted to the listener on the main looper.
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    // Called with false by the views before binding; the caller does not show its meaning, so it does nothing.
    public void a(boolean flag) {
    }

    // Taken for whether the ad has loaded; never, here.
    public boolean isAdLoaded() {
        return false;
    }

    // Taken for the ad's icon image; none, here.
    public Image getAdIcon() {
        return null;
    }

    // Taken for the ad's cover image; none, here.
    public Image getAdCoverImage() {
        return null;
    }

    // Taken for the ad's title.
    public String getAdTitle() {
        return null;
    }

    // Taken for the ad's body text.
    public String getAdBody() {
        return null;
    }

    // Taken for the ad's call-to-action text.
    public String getAdCallToAction() {
        return null;
    }

    // Taken for making the view and the listed children report clicks; nothing is ever clicked here.
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    // Taken by release() for undoing registerViewForInteraction; nothing is registered here.
    public void unregisterView() {
    }

    // Taken by release() for freeing the ad; it drops pending callbacks and the listener.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    // Taken for loading an ad image into an image view; there are no images here, so the view stays as it is.
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * An ad image with its size in pixels.
     */
    public static class Image {

        /**
         * Never assigned, so getWidth and getHeight always return 0, whereas the Audience Network
         * SDK's images report their real pixel size.
         */
        private int width;

        private int height;

        // Taken for the image's width.
        public int getWidth() {
            return width;
        }

        // Taken for the image's height.
        public int getHeight() {
            return height;
        }
    }
}
