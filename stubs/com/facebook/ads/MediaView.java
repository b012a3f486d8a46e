// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The cover media view of a native ad. It draws nothing.
 */
public class MediaView extends View {

    // Taken for an empty media view.
    public MediaView(Context context) {
        super(context);
    }

    // Taken for playing video covers by themselves; the stand-in has no video.
    public void setAutoplay(boolean autoplay) {
    }

    // Taken for showing the given ad's cover; the stand-in has none to show.
    public void setNativeAd(NativeAd nativeAd) {
    }
}
