/*
 * A card view for a Facebook native ad that reuses the base class's binding and sizing logic and
 * supplies only the ad_facebook_realtime layout.
 */
package com.xy.superbooster.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.xy.superbooster.R;

public class FacebookNativeAdViewRealtime extends BaseFacebookNativeView {

    public FacebookNativeAdViewRealtime(Context context) {
        this(context, null);
    }

    public FacebookNativeAdViewRealtime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_facebook_realtime;
    }

}
