/*
 * A ViewPager that only passes its context and XML attributes to the parent constructor.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DetectResultViewPager extends ViewPager
{
	public DetectResultViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
