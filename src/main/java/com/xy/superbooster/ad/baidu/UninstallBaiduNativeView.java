/*
 * Supplies the ad_native_fb_uninstall layout to BaseBaiduNativeAdView, which does all of the ad
 * binding.
 */
package com.xy.superbooster.ad.baidu;

import android.content.Context;

import com.xy.superbooster.R;

public class UninstallBaiduNativeView extends BaseBaiduNativeAdView {
	public UninstallBaiduNativeView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_native_fb_uninstall;
	}
}
