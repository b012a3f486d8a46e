/*
 * Static helpers for putting drawables on views. attach draws a drawable on a view's overlay and
 * keeps its bounds matched to the view's size; the other two build a filled rounded rectangle and
 * set a background through ViewCompat.
 */
package com.xy.superbooster.ui.detect;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Helpers that put drawables on views.
 */
public class AnimatorBinder {

    /**
     * Draws the drawable over the view's content through the view's overlay. The drawable's
     * invalidateSelf() redraws the view, and its bounds follow the view's size.
     */
    public static void attach(View view, final Drawable drawable) {
        // Bounds come from the current size first, because a view that is already laid out may not
        // lay out again. Before the first layout this gives 0 by 0 until the listener fires.
        drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Bounds are in the view's own coordinates, so only the size counts: a move from
                // (10,0,110,50) to (20,0,120,50) keeps 100 by 50.
                drawable.setBounds(0, 0, right - left, bottom - top);
            }
        });
        view.getOverlay().add(drawable);
    }

    /**
     * A rectangle filled with the colour, with corners of the given radius in pixels.
     */
    public static Drawable createRoundBackground(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    public static void setBackground(View view, Drawable background) {
        // ViewCompat chooses the background call that suits the running API level.
        ViewCompat.setBackground(view, background);
    }
}
