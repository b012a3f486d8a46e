package com.xy.superbooster.ui.detect;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Utility class with animation constants and methods.
 */
public class DetectAnimUtils
{
	/**
	 * Interpolator that causes an animation to overshoot its target value and
	 * wind back. Has a default tension of {@code 2f}.
	 */
	public static final TimeInterpolator OVERSHOOT = new OvershootInterpolator();
	
	/**
	 * Overshoot interpolator with a tension of {@code 1f}.
	 */
	public static final TimeInterpolator OVERSHOOT_STRONG = new OvershootInterpolator(1f);
	
	/**
	 * Interpolator that causes an animation to start out fast and slow down.
	 */
	public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();
	
	/**
	 * Interpolator that causes an animation to start slowly and speed up.
	 */
	public static final TimeInterpolator ACCELERATE = new AccelerateInterpolator();
	
	/**
	 * Gets an {@code [0,1]} progress value for the specified inputs.
	 *
	 * @param initTime the animation time when the animator was first created,
	 *                 in milliseconds
	 * @param startDelay the delay before the animation is executed
	 * @param duration how long the animation lasts
	 * @return the current progress of the animation, or {@code 0} if
	 *         {@code initTime} is {@code 0}
	 */
	public static float progress(long initTime, long startDelay, long duration)
	{
		// Clamped to [0,1]. With initTime 1000, startDelay 100 and duration 400, the time 1300
		// gives 200/400 = 0.5. Before the delay ends the result is 0, and from 1500 on it is 1.
		// duration must be positive.
		return (initTime == 0) ? 0f : Math.max(Math.min(1f,
			elapsed(initTime, startDelay) * 1f / duration), 0f);
	}
	
	/**
	 * Gets the time elapsed since the animation started.
	 *
	 * @param initTime the timestamp
	 * @param startDelay the delay before the animation is executed
	 * @return elapsed time with the start delay excluded
	 */
	private static long elapsed(long initTime, long startDelay)
	{
		// initTime must come from this same animation clock, not from System.currentTimeMillis().
		return AnimationUtils.currentAnimationTimeMillis() - startDelay - initTime;
	}
}
