/*
 * Binds a Facebook native ad into a fixed compact banner layout that has an icon, title, body,
 * call-to-action and AdChoices badge, but no media view. Unlike the card views, this class
 * inflates its layout inside bindAd and checks only for a null ad. It registers the text, icon and
 * button as clickable and forwards clicks to the inherited listener, while release unregisters and
 * destroys the ad.
 */
package com.xy.superbooster.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.library.ad.core.BaseAdView;
import com.xy.superbooster.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookBannerAdView extends BaseAdView<NativeAd> implements AdListener {

    /**
     * Set by bindAd and cleared by release, so release is safe to call more than once.
     */
    private NativeAd nativeAd;

    public FacebookBannerAdView(Context context) {
        this(context, null);
    }

    public FacebookBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindAd(NativeAd ad) {
        nativeAd = ad;
        if (nativeAd != null) {
            nativeAd.a(false);
        }

        // Only a null ad hides the view. There is no isAdLoaded() check here, unlike the base card.
        if (nativeAd == null) {
            setVisibility(GONE);
            return;
        }

        // The layout is inflated on every bindAd call with this view as its root, so each call
        // appends a fresh set of children. The findViewById calls that follow return the first
        // matching ids.
        inflate(getContext(), R.layout.ad_unit_facebook_banner_100, this);
        ImageView nativeAdIcon = findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = findViewById(R.id.nativeAdBody);
        Button nativeAdCallToAction = findViewById(R.id.nativeAdCallToAction);
        LinearLayout adChoicesLayout = findViewById(R.id.adChoicesView_ll);
        // The badge is added into the layout's AdChoices container but is not registered as
        // clickable below.
        AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesLayout.addView(adChoicesView);

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Register the views that respond to clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdBody);
        // Registers the whole banner as the ad view, with only the four listed children handling
        // clicks.
        ad.registerViewForInteraction(this, clickableViews);
        nativeAd.setAdListener(this);
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null) {
            listener.onAdClicked(name);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
