// Stand-in for the Audience Network SDK 4.x (the served 5.x lacks the calls the code makes): loads answer no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The ad choices badge the views add beside a native ad. It draws nothing.
 */
public class AdChoicesView extends View {

    // Taken for the badge of the given ad; the flag is passed true by the views.
    public AdChoicesView(Context context, NativeAd nativeAd, boolean flag) {
        super(context);
    }
}
