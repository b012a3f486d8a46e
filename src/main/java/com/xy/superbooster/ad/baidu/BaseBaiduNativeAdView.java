/*
 * Base for DuAd native ad views whose layout comes from a subclass via getLayoutId. bindAd fills a
 * full-width cover image, icon, headline, body and call-to-action button from the ad, then
 * registers the view for interaction and subscribes to its events. Only clicks are passed on, as
 * adEventListener.onAdClick(0). Images load asynchronously through the shared Volley manager, and
 * release unsubscribes the view from the ad. The layout must provide ad_cover_image_container,
 * ad_logo, ad_headline, ad_body and ad_call_to_action.
 */
package com.xy.superbooster.ad.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.library.ad.core.BaseAdView;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.utils.FitWidthImageView;
import com.xy.superbooster.ad.utils.VolleyManager;

public abstract class BaseBaiduNativeAdView extends BaseAdView<DuNativeAd> implements
        DuAdListener {

    /**
     * Each subclass implements this to pick its layout. It is the only part subclasses change,
     * since inflateLayout is final.
     */
    protected abstract int getLayoutId();
    protected DuNativeAd nativeAd;

    public BaseBaiduNativeAdView(Context context) {
        super(context);
    }

    public BaseBaiduNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void inflateLayout() {
        View.inflate(getContext(), getLayoutId(), this);
    }

    @Override
    public void bindAd(final DuNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        
        FrameLayout imageContainer = findViewById(R.id.ad_cover_image_container);
        // A new FitWidthImageView is created and added on every bind, filling the container's
        // width with wrapped height; binding the same view twice adds a second image.
        final ImageView coverImage = new FitWidthImageView(getContext());
        imageContainer.addView(coverImage, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        String imageUrl = nativeAd.getImageUrl();
        // An empty URL skips the request, and on error or a null bitmap the cover image stays
        // blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            VolleyManager.getInstance(com.library.ad.AdLibrary.getContext()).loadImage(imageUrl,
                    new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                            if (response != null) {
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    coverImage.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
        }
        
        final ImageView iconView = findViewById(R.id.ad_logo);
        String iconUrl = nativeAd.getIconUrl();
        // The icon follows the same rule, but keeps whatever the layout gives ad_logo when nothing
        // loads.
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
        
        TextView adTitle = findViewById(R.id.ad_headline);
        TextView adBody = findViewById(R.id.ad_body);
        Button adCallToAction = findViewById(R.id.ad_call_to_action);
        adTitle.setText(nativeAd.getTitle());
        adBody.setText(nativeAd.getShortDesc());

        String callToAction = nativeAd.getCallToAction();
        // An ad without call-to-action text gets the install_btn string instead.
        if (!TextUtils.isEmpty(callToAction)) {
            adCallToAction.setText(callToAction);
        } else {
            adCallToAction.setText(getContext().getResources().getString(R.string.install_btn));
        }

        // Taps on this view go to the ad, and with this view as listener they arrive at onClick
        // below.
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
     * Left empty because the ad is already loaded when bound; loading results go to the loader.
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
