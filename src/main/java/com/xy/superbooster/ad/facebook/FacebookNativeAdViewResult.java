/*
 * A card view for a Facebook native ad that reuses the base class's binding and supplies only the
 * ad_common_fb layout, which ResultFamilyAdView also inflates.
 */
package com.xy.superbooster.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;

import com.xy.superbooster.R;

public class FacebookNativeAdViewResult extends BaseFacebookNativeView {

    public FacebookNativeAdViewResult(Context context) {
        this(context, null);
    }

    public FacebookNativeAdViewResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ad_common_fb;
    }

}
