/*
 * A card view for a Facebook native ad that reuses all of BaseFacebookNativeView's binding and
 * supplies only the ad_native_fb_uninstall layout.
 */
package com.xy.superbooster.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.xy.superbooster.R;

public class FacebookNativeAdUninstallView extends BaseFacebookNativeView {

    public FacebookNativeAdUninstallView(Context context) {
        this(context, null);
    }

    public FacebookNativeAdUninstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_native_fb_uninstall;
    }
}
