/*
 * Shows a loaded Facebook native ad as a card inside one of several layouts, with each subclass
 * choosing the layout through getLayoutId. inflateLayout attaches that layout to this view. bindAd
 * then fills in the AdChoices badge, media cover, title, body, icon and call-to-action, sizes the
 * cover to the screen, and registers the card for clicks. Clicks come back through onAdClicked and
 * are forwarded to the inherited listener with the view's name. release unregisters and destroys
 * the ad, after which bindAd must run again before the card shows anything.
 */
package com.xy.superbooster.ad.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.library.ad.core.BaseAdView;
import com.xy.superbooster.R;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFacebookNativeView extends BaseAdView<NativeAd> implements AdListener {

    /**
     * Holds the ad from bindAd until release, which uses it to unregister and destroy the ad and
     * then clears it.
     */
    private NativeAd nativeAd;

    public BaseFacebookNativeView(Context context) {
        this(context, null);
    }

    public BaseFacebookNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The returned layout must contain ad_choices_container, ad_cover_image_container,
     * ad_headline, ad_body, ad_logo and ad_call_to_action, because bindAd looks each one up and
     * calls methods on it without a null check.
     */
    protected abstract int getLayoutId();

    @Override
    protected final void inflateLayout() {
        // The layout is inflated with this view as its root, so its children attach directly to
        // the card, where bindAd's findViewById calls can reach them.
        inflate(getContext(), getLayoutId(), this);
    }

    @Override
    protected void bindAd(NativeAd ad) {
        nativeAd = ad;
        if (nativeAd != null) {
            nativeAd.a(false);
        }

        // Hides the whole card and builds no child views when the ad is null or isAdLoaded() returns false.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            setVisibility(View.GONE);
            return;
        }

        // The AdChoices badge and the MediaView are created in code and added to empty containers,
        // so each call to bindAd adds another child to those containers.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adOptionsView = new AdChoicesView(getContext(), nativeAd, true);
        adChoicesContainer.addView(adOptionsView);

        FrameLayout adCoverImageContainer = findViewById(R.id.ad_cover_image_container);
        MediaView mediaView = new MediaView(getContext());
        adCoverImageContainer.addView(mediaView);

        TextView nativeAdTitle = findViewById(R.id.ad_headline);
        TextView nativeAdBody = findViewById(R.id.ad_body);
        ImageView nativeAdIcon = findViewById(R.id.ad_logo);
        Button nativeAdCallToAction = findViewById(R.id.ad_call_to_action);

        mediaView.setFocusable(false);
        mediaView.setEnabled(false);
        mediaView.setAutoplay(true);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        NativeAd.Image image = nativeAd.getAdCoverImage();
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();

            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Subtracts a 32 dp margin from the screen width, so the cover is narrower than the
            // full display.
            int margin = DeviceUtils.dpToPx(32);
            int viewWidth = metrics.widthPixels - margin;
            int viewHeight = metrics.heightPixels;
            // Keep the cover's aspect ratio, but use at most a third of the screen height
            int calcHeight = (int) ((double) viewWidth / width * height);
            // Example: a 1080x1920 screen at density 3 gives margin 96 and viewWidth 984. A
            // 1200x628 cover gives calcHeight 984/1200*628 = 514.96, truncated to 514. The cap is
            // 1920/3 = 640, so adHeight is 514. If the image width were 0, the double division
            // would give Infinity, the cast would give Integer.MAX_VALUE, and the cap would win.
            int adHeight = Math.min(calcHeight, viewHeight / 3);

            mediaView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, adHeight));
        }

        // Runs after the layout params are set. When there is no cover image, the MediaView keeps
        // its default size.
        mediaView.setNativeAd(nativeAd);
        // The AdChoices container is left out of this list, so only the content views send clicks
        // to the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(adCoverImageContainer);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdBody);
        ad.registerViewForInteraction(this, clickableViews);
        // Registering this card as the listener is what routes SDK click events into onAdClicked
        // below.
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

    /**
     * Errors, load events and impressions are ignored here. Only clicks are reported onward.
     */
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
