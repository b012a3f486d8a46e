/*
 * Shows a DuAd native ad as a banner: bindAd fills an icon, title, body and call-to-action button
 * from the ad, then registers this view for interaction and subscribes to its events. Only clicks
 * are forwarded, as adEventListener.onAdClick(0). Load and error callbacks are ignored because
 * loading belongs to the loader. release unsubscribes so the ad no longer calls back into this
 * view.
 */
package com.xy.superbooster.ad.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.library.ad.core.BaseAdView;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.utils.VolleyManager;

public class BaiduBannerNativeAdView extends BaseAdView<DuNativeAd> implements DuAdListener {

    protected DuNativeAd nativeAd;

    public BaiduBannerNativeAdView(Context context) {
        super(context);
    }

    public BaiduBannerNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void inflateLayout() {
        // This method is final, so subclasses cannot swap the layout. bindAd expects the ids
        // nativeAdIcon, nativeAdTitle, nativeAdBody and nativeAdCallToAction in it.
        View.inflate(getContext(), R.layout.ad_unit_facebook_banner_100, this);
    }

    @Override
    public void bindAd(final DuNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        
        final ImageView iconView = findViewById(R.id.nativeAdIcon);
        String iconUrl = nativeAd.getIconUrl();
        // The icon loads asynchronously through the shared Volley manager. An empty URL, a failed
        // request or a null bitmap leaves the icon as laid out.
        if (!TextUtils.isEmpty(iconUrl)) {
            VolleyManager.getInstance(com.library.ad.AdLibrary.getContext()).loadImage(iconUrl,
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                            if (response != null) {
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    iconView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
        }
        
        TextView adTitle = findViewById(R.id.nativeAdTitle);
        TextView adBody = findViewById(R.id.nativeAdBody);
        Button adCallToAction = findViewById(R.id.nativeAdCallToAction);
        adTitle.setText(nativeAd.getTitle());
        adBody.setText(nativeAd.getShortDesc());

        String callToAction = nativeAd.getCallToAction();
        // An empty call-to-action from the ad falls back to the install_btn string.
        if (!TextUtils.isEmpty(callToAction)) {
            adCallToAction.setText(callToAction);
        } else {
            adCallToAction.setText(getContext().getResources().getString(R.string.install_btn));
        }

        // Registering this view makes taps on it go to the ad, and setting this as listener routes
        // those clicks to onClick below.
        this.nativeAd.registerViewForInteraction(this);
        this.nativeAd.setMobulaAdListener(this);
    }

    /**
     * Takes this view off the ad as its listener and drops the reference.
     */
    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.setMobulaAdListener(null);
            nativeAd = null;
        }
    }

    /**
     * Empty because binding happens on an already-loaded ad, so these callbacks have nothing to
     * do.
     */
    @Override
    public void onAdLoaded(DuNativeAd ad) {
    }

    @Override
    public void onError(DuNativeAd ad, AdError error) {
    }

    @Override
    public void onClick(DuNativeAd ad) {
        if (adEventListener != null) {
            adEventListener.onAdClick(0);
        }
    }
}
