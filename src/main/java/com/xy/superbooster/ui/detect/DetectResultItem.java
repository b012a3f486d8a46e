/*
 * Shows one detection result as an icon, a title and a description inflated from a layout.
 * setStatus finds the given string id in statusKeys and uses its position to pick from three
 * parallel arrays, so all four arrays must keep the same order and length.
 */
package com.xy.superbooster.ui.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.process.NetworkState;

public class DetectResultItem extends ConstraintLayout
{
	ImageView iconView;
	
	TextView titleView;
	
	TextView descriptionView;
	
	private static final int[] statusKeys = new int[]
		{
			R.string.detect_success,
			R.string.wifi_encrypted,
			R.string.network_connection
		};
	
	private static final int[] titleIds = new int[]
		{
			R.string.detect_success,
			R.string.wifi_unencrypted,
			R.string.network_unavailable,
		};
	
	private static final int[] descriptionIds = new int[]
		{
			R.string.detect_success_description,
			R.string.wifi_unencrypted_description,
			R.string.network_unavailable_description
		};
	
	/**
	 * The last icon is chosen from the network type when the item is made.
	 */
	private final int[] icons = new int[]
		{
			R.drawable.icon_result_success,
			R.drawable.icon_wifi_unencrypted,
			NetworkState.getNetworkType() == ConnectivityManager.TYPE_WIFI
				? R.drawable.icon_wifi_error
				: R.drawable.icon_mobile_error
		};
	
	public DetectResultItem(Context context)
	{
		this(context, null);
	}
	
	public DetectResultItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Inflating attaches the layout's views to this item, so the lookups below search its own
		// children.
		inflate(context, R.layout.item_detetct_result, this);
		iconView = findViewById(R.id.result_icon);
		titleView = findViewById(R.id.result_title);
		descriptionView = findViewById(R.id.result_description);
	}
	
	/**
	 * statusKey must be one of statusKeys; for example, wifi_encrypted matches position 1 and
	 * selects the unencrypted icon, title and description.
	 */
	public void setStatus(int statusKey)
	{
		int index = -1;
		for (int i = 0; i < statusKeys.length; ++i)
		{
			if (statusKeys[i] == statusKey)
			{
				index = i;
				break;
			}
		}
		iconView.setImageResource(icons[index]);
		titleView.setText(titleIds[index]);
		descriptionView.setText(descriptionIds[index]);
	}
}
