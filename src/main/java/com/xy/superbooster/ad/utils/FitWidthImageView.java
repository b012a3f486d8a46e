package com.xy.superbooster.ad.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes its own height from the drawable's intrinsic size at the laid-out width. The height is
 * capped at width * aspectRatio, and the view stays invisible until it has been sized.
 */
public class FitWidthImageView extends AppCompatImageView {
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Copies the laid-out width into the layout params because adjustHeight reads
            // lp.width, not getWidth().
            FitWidthImageView.this.getLayoutParams().width = right - left;
            FitWidthImageView.this.adjustHeight();
        }
    };
    /**
     * This is the height cap as a fraction of width. For example, a 1080 px wide view is capped at
     * (int) 626.67 = 626 px.
     */
    private float aspectRatio = 0.5802469f;
    private ScaleOverflowListener overflowListener;

    public FitWidthImageView(Context context) {
        this(context, null);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept invisible so the image never shows at the wrong height. The post at the end of
        // adjustHeight makes it visible.
        setVisibility(INVISIBLE);
        setAdjustViewBounds(true);
        addOnLayoutChangeListener(layoutChangeListener);
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        int width = lp.width;
        // The cap is computed before the width check, but it is only used once the width is
        // positive.
        final int maxHeight = (int) (width * aspectRatio);
        if (width <= 0) {
            return;
        }
        Object sizeTag = getTag();
        if (sizeTag == null) {
            return;
        }
        // The tag must be an int[] of {intrinsicWidth, intrinsicHeight}, as set in
        // setImageDrawable. A tag of any other type throws ClassCastException here.
        int[] size = (int[]) sizeTag;
        int imageWidth = size[0];
        int imageHeight = size[1];
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // The height is fixed only once. Layout changes after this no longer resize the view.
        removeOnLayoutChangeListener(layoutChangeListener);
        // This is the height that keeps the image's ratio. For example, a 400x300 image at 800 px
        // wide gives 300 * 800 / 400 = 600.
        final int fittedHeight = (imageHeight * width) / imageWidth;
        lp.height = Math.min(fittedHeight, maxHeight);
        if (fittedHeight <= maxHeight) {
            setScaleType(ScaleType.FIT_XY);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
            if (overflowListener != null) {
                // The listener receives the number of pixels cropped off
                // (fittedHeight - maxHeight), not a height.
                overflowListener.onOverflow(this, fittedHeight - maxHeight);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                requestLayout();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            // Drawables without an intrinsic size report -1. Such drawables stop at the <= 0 check
            // in adjustHeight and stay invisible.
            setTag(new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()});
            adjustHeight();
        }
    }

    public interface ScaleOverflowListener {
        void onOverflow(FitWidthImageView iv, int overflow);
    }
}
