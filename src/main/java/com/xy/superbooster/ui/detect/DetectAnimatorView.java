package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.process.NetworkState;
import com.xy.superbooster.util.DeviceUtils;

/**
 * Custom view that animates an icon (Wi-Fi/cellular) together with an
 * attached animation.
 *
 * @see DetectActivity
 * @see DetectTextView
 * @see SpinnerDrawable
 */
public class DetectAnimatorView extends FrameLayout
{
	/**
	 * The animation attached to this view in {@link #onFinishInflate()}.
	 */
	private final SpinnerDrawable ringAnimator = new SpinnerDrawable();
	
	/**
	 * The Wi-Fi/cellular icon.
	 */
	private ImageView iconView;
	
	/**
	 * The size of this view: 25/36 of the screen width.
	 */
	static final int size = DeviceUtils.getScreenWidth() * 25 / 36;
	
	public DetectAnimatorView(Context context)
	{
		this(context, null);
	}
	
	public DetectAnimatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Wi-Fi selects the Wi-Fi icon and any other network type the cellular one; it is read
		// once per view.
		Bitmap logoSource = BitmapFactory.decodeResource(getResources(),
			NetworkState.getNetworkType() == ConnectivityManager.TYPE_WIFI
			? R.drawable.icon_wifi
			: R.drawable.icon_mobile);
		
		iconView = new ImageView(context, attrs);
		iconView.setImageBitmap(Bitmap.createScaledBitmap(logoSource,
			size >> 2, size >> 2, true));
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setBackgroundResource(R.drawable.bg_detect_icon_wrapper);
		// Starts at zero scale; onFinishInflate grows it to full size after a 300 ms delay.
		iconView.setScaleX(0f);
		iconView.setScaleY(0f);
		// The icon's frame is half the view size and its bitmap a quarter. A 1080 px wide screen
		// gives size 750, frame 375 and bitmap 187 px.
		LayoutParams params = new LayoutParams(size >> 1, size >> 1, Gravity.CENTER);
		addView(iconView, params);
	}
	
	/**
	 * Stops the animations and shrinks this view away.
	 */
	void reset()
	{
		iconView.animate().cancel();
		
		ringAnimator.finish(false);
		
		// Shrink toward the top center
		setPivotY(0f);
		setPivotX(getWidth() >> 1);
		animate().scaleX(0f).scaleY(0f).start();
	}
	
	@Override protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		Rect bounds = new Rect(0, 0, size, size);
		ringAnimator.setTargetBounds(bounds);
		
		// Scale the icon in
		iconView.animate().scaleX(1f).scaleY(1f)
			.setStartDelay(300L)
			.start();
		
		// Attach the animation to this view and start it
		AnimatorBinder.attach(this, ringAnimator);
		ringAnimator.startAnimation(50L);
	}
	
	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the ring, so its endless animator does not outlive the screen.
		ringAnimator.finish(true);
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always size by size, whatever the parent allows; size is fixed once, when the class
		// loads.
		setMeasuredDimension(size, size);
	}
}
