package com.xy.superbooster.ui.detect;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.xy.superbooster.util.DeviceUtils;

/**
 * Minimal abstract drawable class that manages a {@link Paint}, all the
 * {@code setX(X)} interface methods, and can tint its contents.
 */
public abstract class TintedDrawable extends Drawable
{
	/**
	 * The paint used for drawing.
	 */
	protected final Paint paint = new Paint(
		Paint.ANTI_ALIAS_FLAG
		| Paint.FILTER_BITMAP_FLAG
		| Paint.DITHER_FLAG);
	
	/**
	 * The width of this drawable when intrinsic bounds are requested.
	 */
	protected final int intrinsicWidth;
	
	/**
	 * The height of this drawable when intrinsic bounds are requested.
	 */
	protected final int intrinsicHeight;
	
	/**
	 * The width of the stroke in pixels.
	 */
	@SuppressWarnings("WeakerAccess")
	protected float strokeWidth = DeviceUtils.dpToPx(2f);
	
	/**
	 * The color used to tint this drawable.
	 */
	private ColorStateList tintList;
	
	/**
	 * The mode with which {@link #tintList} will be placed over this drawable.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
	
	/**
	 * Creates a drawable without an intrinsic size; the paint is not
	 * configured.
	 */
	public TintedDrawable()
	{
		// An intrinsic size of 0 makes getIntrinsicWidth/Height report the current bounds, and the
		// paint keeps its defaults.
		intrinsicHeight = 0;
		intrinsicWidth = 0;
	}
	
	/**
	 * Creates a drawable with the given intrinsic size and configures its
	 * paint.
	 *
	 * @param w the width of this drawable, in DPs
	 * @param h the height of this drawable, in DPs
	 * @see #configurePaint(Paint)
	 */
	public TintedDrawable(float w, float h)
	{
		intrinsicWidth = DeviceUtils.dpToPx(w);
		intrinsicHeight = DeviceUtils.dpToPx(h);
		// configurePaint is overridable and runs inside this constructor, before any subclass
		// field initializers, so an override must not depend on subclass fields.
		initPaint();
	}
	
	/**
	 * Configures the paint and applies the color filter.
	 *
	 * @see #configurePaint(Paint)
	 * @see #updateColorFilter()
	 */
	private void initPaint()
	{
		configurePaint(paint);
		updateColorFilter();
	}
	
	/**
	 * Updates the {@link #paint} if a {@link #tintList} and {@link #tintMode}
	 * are set, otherwise clears its color filter.
	 *
	 * @see #setTint(int)
	 * @see #setTintList(ColorStateList)
	 * @see #setTintMode(PorterDuff.Mode)
	 */
	private void updateColorFilter()
	{
		// The tint applies only when both a list and a mode are set. tintMode defaults to SRC_IN,
		// so setTint alone is enough, and setTintMode(null) clears the filter.
		if (tintList == null || tintMode == null)
		{
			setColorFilter(null);
			return;
		}
		
		// Falls back to transparent when no state in the list matches.
		final int color = tintList.getColorForState(getState(), Color.TRANSPARENT);
		setColorFilter(new PorterDuffColorFilter(color, tintMode));
	}
	
	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onStart()
	{
	
	}
	
	/**
	 * Called from {@link #initPaint()} to set up the paint.
	 *
	 * @param paint the paint to configure
	 * @see #initPaint()
	 * @see #updateColorFilter()
	 */
	protected void configurePaint(Paint paint)
	{
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeWidth(strokeWidth);
	}
	
	@Override public int getAlpha()
	{
		return paint.getAlpha();
	}
	
	@Override public int getIntrinsicHeight()
	{
		return intrinsicHeight > 0 ? intrinsicHeight : getBounds().height();
	}
	
	@Override public int getIntrinsicWidth()
	{
		return intrinsicWidth > 0 ? intrinsicWidth : getBounds().width();
	}
	
	/**
	 * Always {@link PixelFormat#TRANSLUCENT}.
	 */
	@Override public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Reports stateful only when the tint list varies by state, so state changes reach
	 * onStateChange only then.
	 */
	@Override public boolean isStateful()
	{
		return tintList != null && tintList.isStateful();
	}
	
	@Override protected boolean onStateChange(int[] stateSet)
	{
		updateColorFilter();
		// Always true, so every state change redraws even when the color is unchanged.
		return true;
	}
	
	@Override public void setAlpha(int newAlpha)
	{
		// Skips the redraw when the alpha is unchanged.
		if (getAlpha() != newAlpha)
		{
			paint.setAlpha(newAlpha);
			invalidateSelf();
		}
	}
	
	@Override public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}
	
	/**
	 * Sets the fill/stroke tint <em>only</em> if a tint mode is also set.
	 *
	 * @see #setTint(int)
	 * @see #setTintList(ColorStateList)
	 */
	@Override public void setTint(int tintColor)
	{
		setTintList(ColorStateList.valueOf(tintColor));
	}
	
	/**
	 * Sets the fill/stroke tint color <em>only</em> if a tint mode is also set.
	 *
	 * @see #updateColorFilter()
	 * @see #setTint(int)
	 * @see #setTintMode(PorterDuff.Mode)
	 */
	@Override public void setTintList(ColorStateList tintList)
	{
		// Compared by reference, so an equal but new list still rebuilds the filter.
		if (this.tintList != tintList)
		{
			this.tintList = tintList;
			updateColorFilter();
		}
	}
	
	/**
	 * Sets the fill/stroke tint mode <em>only</em> if a tint list is also set.
	 *
	 * @see #updateColorFilter()
	 * @see #setTint(int)
	 * @see #setTintList(ColorStateList)
	 */
	@Override public void setTintMode(PorterDuff.Mode tintMode)
	{
		if (this.tintMode != tintMode)
		{
			this.tintMode = tintMode;
			updateColorFilter();
		}
	}
}
