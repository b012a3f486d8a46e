// A small stand-in for the ad mediation library, which is not served.
package com.library.ad.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that one loaded ad is bound into.
 */
public abstract class BaseAdView<T> extends FrameLayout {

    protected BaseAdLoader.AdEventListener adEventListener;

    protected Listener listener;

    /**
     * The ad id of the source that filled this view.
     */
    protected String name;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called before bindAd.
     */
    protected void inflateLayout() {
    }

    protected abstract void bindAd(T ad);

    public abstract void release();

    /**
     * Told when its screen reveals it; nothing to do by default.
     */
    public void onShown() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public interface Listener {
        void onAdClicked(String name);
    }
}
