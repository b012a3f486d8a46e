/*
 * Supplies the ad_common_setting layout to BaseBaiduNativeAdView, which does all of the ad
 * binding.
 */
package com.xy.superbooster.ad.baidu;

import android.content.Context;

import com.xy.superbooster.R;

public class SettingBaiduNativeView extends BaseBaiduNativeAdView {
	public SettingBaiduNativeView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ad_common_setting;
	}
}
