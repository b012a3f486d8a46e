package com.xy.superbooster.ui.detect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xy.superbooster.R;
import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.ui.process.BackgroundExecutor;
import com.xy.superbooster.ui.process.NetworkState;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;

/**
 * Scrolls the check items through a three-row window, revealing one result every two seconds, then
 * hands the failed items to the hosting DetectActivity.
 */
public class DetectTextView extends FrameLayout
{
	/**
	 * WiFi network detection items.
	 */
	private static final int[] wifiCheckItems = {
		R.string.wifi_encrypted,
		R.string.network_connection,
		R.string.dns_security,
		R.string.ssl_security,
		R.string.arp_security,
		R.string.signal_security,
	};
	
	/**
	 * Cellular network detection items.
	 */
	private static final int[] mobileCheckItems = {
		R.string.network_connection,
		R.string.dns_security,
		R.string.ssl_security,
		R.string.signal_security,
	};
	
	/**
	 * Runnable that advances this view's animation by one step. Removed when
	 * this view is detached from the window.
	 */
	private final ProgressRunnable stepRunnable = new ProgressRunnable();
	
	/**
	 * Height of a check item.
	 */
	private static final int itemHeight = DeviceUtils.dpToPx(36f);
	
	/**
	 * Which set of strings to use in the animation list.
	 */
	private int[] activeItems = mobileCheckItems;
	
	/**
	 * Manages its own state and contains the strings to animate.
	 */
	private CheckListView checkList;
	
	public DetectTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Initialize the use of WiFi strings if on WiFi
		if (NetworkState.getNetworkType() == ConnectivityManager.TYPE_WIFI)
		{
			// Must be chosen before the check list is built, since CheckListView reads activeItems
			// in its constructor.
			activeItems = wifiCheckItems;
		}
		
		// Position the check list
		checkList = new CheckListView(context);
		// Starts two rows down, and each scan step moves it up one row, so the item being scanned
		// always sits in the middle row. Item k ends at y = k·h + (1−k)·h = h.
		checkList.setTranslationY(itemHeight << 1);
		addView(checkList);
	}
	
	/**
	 * Removes any queued step first so at most one stays pending. Steps run at 500 ms and then
	 * every 2 s, with one extra step after the last scan. Six Wi-Fi items finish after 0.5 + 6 × 2
	 * = 12.5 s; four cellular items finish after 8.5 s. The context must be a DetectActivity.
	 */
	private void advance()
	{
		removeCallbacks(stepRunnable);
		
		if (!checkList.isComplete())
		{
			// Post with a delay to fade in each item with proper timing
			postDelayed(stepRunnable, 2_000L);
		}
		else
		{
			((DetectActivity)getContext()).showResult(checkList.getFoundItems());
		}
	}
	
	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the steps so none reaches a detached view or a finished activity.
		removeCallbacks(stepRunnable);
	}
	
	/**
	 * Always three rows tall; the parent's measure mode is kept.
	 */
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Room for three check items
		super.onMeasure(widthMeasureSpec,
			MeasureSpec.makeMeasureSpec(itemHeight * 3,
				MeasureSpec.getMode(heightMeasureSpec)));
	}
	
	/**
	 * Every size change before the end queues a step, but advance() clears any extra one when the
	 * first runs.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Start the check steps once laid out
		if (!checkList.isComplete())
		{
			postDelayed(stepRunnable, 500L);
		}
	}
	
	/**
	 * Shows the result of the current item and starts scanning the next one.
	 */
	private final class ProgressRunnable implements Runnable
	{
		@Override public void run()
		{
			// The list stays hidden until the first step, so nothing shows before scanning begins.
			if (checkList.getVisibility() == View.INVISIBLE)
			{
				checkList.setVisibility(View.VISIBLE);
			}
			
			// Show the previously detected item's check icon
			checkList.showCurrentResult();
			
			// Then start scanning the next one
			checkList.scanNext();
			
			// Schedule the next step or show the results
			advance();
		}
	}
	
	/**
	 * Check item showing its name and a scanning/result icon.
	 *
	 * @see ScanningDrawable
	 */
	private static class CheckItemView extends AppCompatTextView
	{
		/**
		 * Drawable that represents the different states an item can be in.
		 *
		 * @see #fadeInScanning()
		 * @see #showResult()
		 */
		private ScanningDrawable scanDrawable = new ScanningDrawable(12f);
		
		/**
		 * Animates the alpha of the text.
		 */
		private ValueAnimator alphaAnimator;
		
		/**
		 * {@code true} if the check of this item found a problem.
		 *
		 * @see #evaluate(int, ArrayList)
		 */
		private boolean failed;
		
		/**
		 * {@code true} if the result (i.e. OK/bad) state has been shown for
		 * this item.
		 *
		 * @see #showResult()
		 * @see #evaluate(int, ArrayList)
		 */
		private boolean finished;
		
		CheckItemView(Context context)
		{
			super(context);
			setTextColor(Color.WHITE);
			setTextSize(16f);
			setGravity(Gravity.CENTER_VERTICAL);
			setAlpha(0.4f);
			setCompoundDrawablesWithIntrinsicBounds(scanDrawable, null, null, null);
			setCompoundDrawablePadding(DeviceUtils.dpToPx(12f));
		}
		
		@Override protected void onDetachedFromWindow()
		{
			super.onDetachedFromWindow();
			// Stops the fade, whose end would start a spin, and the spin itself.
			resetStyle();
			scanDrawable.stopSpin();
		}
		
		/**
		 * Updates the alpha of the text while the animation runs; a failed
		 * item stays fully opaque.
		 */
		private final ValueAnimator.AnimatorUpdateListener alphaUpdater
			= new ValueAnimator.AnimatorUpdateListener()
		{
			@Override public void onAnimationUpdate(ValueAnimator animation)
			{
				float alpha = (Float)animation.getAnimatedValue();
				setAlpha(failed ? 1f : alpha);
			}
		};
		
		/**
		 * Animates the text alpha between 0.4 and 1.
		 *
		 * @param reverse {@code true} to run the animation backwards
		 * @param listener optional listener for the animation
		 */
		private void animateAlpha(boolean reverse, Animator.AnimatorListener listener)
		{
			// Cancels the previous fade first so two animators never write alpha at once.
			// reverse() runs from 1 back to 0.4.
			resetStyle();
			alphaAnimator = ValueAnimator.ofFloat(0.4f, 1f);
			alphaAnimator.addUpdateListener(alphaUpdater);
			if (listener != null)
			{
				alphaAnimator.addListener(listener);
			}
			if (reverse)
			{
				alphaAnimator.reverse();
			}
			else
			{
				alphaAnimator.start();
			}
		}
		
		/**
		 * Resets the style of this view to the default "inactive" per-item
		 * style.
		 */
		private void resetStyle()
		{
			// Listeners are removed before cancel(), because cancel() also delivers
			// onAnimationEnd, which would start scanning.
			if (alphaAnimator != null && alphaAnimator.isRunning())
			{
				alphaAnimator.removeAllUpdateListeners();
				alphaAnimator.removeAllListeners();
				alphaAnimator.cancel();
			}
			setTextColor(Color.WHITE);
			setAlpha(0.4f);
		}
		
		/**
		 * Fades the text in and then starts the scanning animation.
		 */
		void fadeInScanning()
		{
			animateAlpha(false, new AnimatorListenerAdapter()
			{
				@Override public void onAnimationEnd(Animator animation)
				{
					scanDrawable.startScanning();
				}
			});
		}
		
		/**
		 * Runs the check for this item and adds the item to the list if it
		 * failed. The connection check runs asynchronously, and only if no
		 * other item has failed yet.
		 *
		 * @param actionId string id of the item to check
		 * @param found list of failed items
		 */
		public void evaluate(int actionId, ArrayList<Integer> found)
		{
			// All checks run up front from the CheckListView constructor. The animation only
			// reveals results already computed, except for the asynchronous connection check.
			switch (actionId)
			{
				case R.string.arp_security:
				{
					failed = !WifiChecks.isArpSecure();
				} break;
				
				case R.string.dns_security:
				{
					failed = !WifiChecks.isDnsSecure();
				} break;
				
				case R.string.network_connection:
				{
					// Checked only if no earlier item in the list has failed; otherwise this item
					// is never marked failed. The return skips the add below, so the callback is
					// the only place this item joins the list.
					if (found.isEmpty())
					{
						NetworkState.checkConnection(new BackgroundExecutor.TaskCallback.DefaultTaskCallback<Boolean>()
						{
							@Override public void onComplete(Boolean isConnected,
								boolean succeeded)
							{
								// A result arriving after this item's result is shown is dropped,
								// so the shown icon and the list never disagree.
								if (!CheckItemView.this.finished)
								{
									CheckItemView.this.failed = !isConnected;
									if (CheckItemView.this.failed)
									{
										found.add(actionId);
									}
								}
							}
						});
					}
					
					return;
				}
				
				case R.string.signal_security:
				{
					failed = !WifiChecks.isSignalSecure();
				} break;
				
				case R.string.ssl_security:
				{
					failed = !WifiChecks.isSslSecure();
				} break;
				
				case R.string.wifi_encrypted:
				{
					failed = !WifiChecks.isWifiSecured();
				} break;
			}
			
			if (failed)
			{
				found.add(actionId);
			}
		}
		
		/**
		 * Stops scanning, shows this item's result icon and fades the text
		 * back, highlighting it if the check failed.
		 */
		void showResult()
		{
			// Set first so a later connection callback is ignored.
			finished = true;
			scanDrawable.setResult(failed);
			animateAlpha(true, new AnimatorListenerAdapter()
			{
				@Override public void onAnimationStart(Animator animation)
				{
					// Runs after resetStyle has set the color to white, giving failed items the
					// highlight color for the fade back.
					setTextColor(failed ? 0xfffcd94b : Color.WHITE);
				}
			});
		}
	}
	
	/**
	 * Simple linear layout that holds a {@link CheckItemView} for each of
	 * {@link #activeItems}.
	 *
	 * @see CheckItemView
	 */
	private class CheckListView extends LinearLayout
	{
		/**
		 * Field initializers such as itemParams and currentIndex run before this body, so they are
		 * ready for the loop. foundItems must be assigned before evaluate() receives it.
		 */
		public CheckListView(Context context)
		{
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			
			foundItems = new ArrayList<>();
			
			for (int id : activeItems)
			{
				CheckItemView view = new CheckItemView(context);
				view.setText(id);
				addView(view, itemParams);
				view.evaluate(id, foundItems);
			}
			
			setVisibility(View.INVISIBLE);
		}
		
		/**
		 * List of failed items.
		 */
		private final ArrayList<Integer> foundItems;
		
		/**
		 * Gets the failed items found while running through this list.
		 *
		 * @return list of failed items
		 */
		public ArrayList<Integer> getFoundItems()
		{
			return foundItems;
		}
		
		/**
		 * Item layout params.
		 */
		private final LinearLayout.LayoutParams
			itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		
		/**
		 * Determines whether we're at the tail of the list. I.e. the animation
		 * has finished.
		 */
		boolean isComplete()
		{
			// True once scanNext has stepped one past the last item, one step after the last scan
			// starts.
			return currentIndex == activeItems.length;
		}
		
		/**
		 * Index of the item being scanned, or -1 before the first one.
		 */
		private int currentIndex = -1;
		
		void scanNext()
		{
			++currentIndex;
			// Past the end this only advances the index, which isComplete relies on.
			if (currentIndex >= 0 && currentIndex < activeItems.length)
			{
				CheckItemView view = (CheckItemView)getChildAt(currentIndex);
				view.fadeInScanning();
				animate().translationYBy(-itemHeight)
					.setDuration(500L)
					.start();
			}
		}
		
		void showCurrentResult()
		{
			if (currentIndex >= 0 && currentIndex < getChildCount())
			{
				CheckItemView view = (CheckItemView)getChildAt(currentIndex);
				view.showResult();
			}
		}
		
		@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Tall enough for every item. Six Wi-Fi items make 216 dp against the 108 dp window;
			// the rest is brought into view by translation.
			super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * activeItems.length,
					MeasureSpec.getMode(heightMeasureSpec)));
		}
	}
	
	/**
	 * Drawable that shows a spinning scanning icon, then an OK or a warning
	 * icon as the result.
	 */
	private static class ScanningDrawable extends TintedDrawable
	{
		/**
		 * The current rotation angle of the scanning icon.
		 */
		private int angle;
		
		/**
		 * {@code true} until scanning has started; nothing is drawn while idle.
		 *
		 * @see #startScanning()
		 */
		private boolean idle = true;
		
		/**
		 * {@code true} if this item is scanning.
		 *
		 * @see #setResult(boolean)
		 */
		private boolean scanning;
		
		/**
		 * {@code true} if this item has unsafe configuration.
		 *
		 * @see #setResult(boolean)
		 */
		private boolean failed;
		
		/**
		 * Scanning state icon.
		 */
		private final Bitmap scanningBitmap;
		
		/**
		 * Passed/secure state icon.
		 */
		private final Bitmap okBitmap;
		
		/**
		 * Failed state icon.
		 */
		private final Bitmap warningBitmap;
		
		/**
		 * Animation that updates the angle with one step each frame.
		 */
		private ValueAnimator spinAnimator;
		
		/**
		 * Listener that advances the angle to draw the scan image at.
		 */
		private final ValueAnimator.AnimatorUpdateListener angleUpdater
			= new ValueAnimator.AnimatorUpdateListener()
		{
			@Override public void onAnimationUpdate(ValueAnimator animation)
			{
				// Steps 20 degrees per frame rather than per unit of time, so spin speed follows
				// the frame rate: at 60 fps that is 1,200 degrees a second.
				angle += 20;
				invalidateSelf();
			}
		};
		
		/**
		 * Starts spinning the scanning icon.
		 */
		private void startSpin()
		{
			stopSpin();
			// The animated values are unused. The animator serves only as a frame tick that
			// repeats until stopSpin().
			spinAnimator = ValueAnimator.ofInt(0, 1);
			spinAnimator.addUpdateListener(angleUpdater);
			spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
			spinAnimator.start();
		}
		
		private void stopSpin()
		{
			if (spinAnimator != null && spinAnimator.isRunning())
			{
				spinAnimator.removeAllUpdateListeners();
				spinAnimator.removeAllListeners();
				spinAnimator.cancel();
			}
			invalidateSelf();
		}
		
		/**
		 * Creates the drawable and decodes its icons.
		 *
		 * @param size the size of this drawable, in DPs
		 * @see ScanningDrawable
		 */
		ScanningDrawable(float size)
		{
			// This 12 dp square is the intrinsic size the compound-drawable bounds come from.
			super(size, size);
			
			final Resources res = SuperBoosterApplication.getInstance().getResources();
			
			scanningBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_detect_scanning);
			okBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_detect_scan_ok);
			warningBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_detect_scan_warning);
		}
		
		/**
		 * Stops scanning and displays the result state.
		 *
		 * @param failed whether to show the warning icon instead of the OK icon
		 * @see ScanningDrawable
		 */
		void setResult(boolean failed)
		{
			scanning = false;
			this.failed = failed;
			stopSpin();
		}
		
		/**
		 * Switches from {@link #idle} to {@link #scanning} and starts
		 * spinning.
		 *
		 * @see ScanningDrawable
		 */
		void startScanning()
		{
			idle = false;
			scanning = true;
			startSpin();
		}
		
		@Override public void draw(Canvas canvas)
		{
			// Nothing is drawn while idle, but the intrinsic size still reserves the icon's space
			// beside the text.
			if (!idle)
			{
				Rect bounds = getBounds();
				if (scanning)
				{
					// Draw the scanning icon rotated around its center
					canvas.save();
					
					canvas.rotate(angle, bounds.centerX(), bounds.centerY());
					// Bitmaps are drawn with no paint, so the inherited paint, alpha and tint do
					// not affect them.
					canvas.drawBitmap(scanningBitmap, null, getBounds(), null);
					
					canvas.restore();
				}
				else
				{
					canvas.drawBitmap(failed ? warningBitmap : okBitmap, null, getBounds(), null);
				}
			}
		}
	}
}
