package com.xy.superbooster.ui.detect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.library.ad.core.BaseAdView;
import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.ui.process.DelayedRunner;
import com.xy.superbooster.ui.process.NetworkState;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;

/**
 * Shows the outcome of a detection, then slides in ads or help cards once the scroll view has been
 * laid out.
 */
public class DetectResultActivity extends BaseActivity implements
	View.OnLayoutChangeListener
{
	/**
	 * This activity's {@link ScrollView}, so it can be scrolled up/down.
	 */
	ScrollView scrollView;
	
	/**
	 * The detection result header.
	 */
	ViewGroup resultContainer;
	
	/**
	 * The detection result as a {@link DetectResultItem}.
	 */
	DetectResultItem resultItem;
	
	/**
	 * The part of this activity containing advertisements and static cards.
	 *
	 * @see #adContainer
	 * @see #cardContainer
	 */
	ViewGroup dataContainer;
	
	/**
	 * The view containing advertisements.
	 */
	ViewGroup adContainer;
	
	/**
	 * The view containing the informative cards.
	 *
	 * @see #questions
	 * @see #answers
	 */
	ViewGroup cardContainer;
	
	/**
	 * The informative questions shown on the cards.
	 *
	 * @see #cardContainer
	 */
	private final String[] questions
		= SuperBoosterApplication.getInstance()
			.getResources()
			.getStringArray(R.array.detect_question);
	
	/**
	 * The informative answers shown on the cards.
	 *
	 * @see #cardContainer
	 */
	private final String[] answers
		= SuperBoosterApplication.getInstance()
			.getResources()
			.getStringArray(R.array.detect_answer);
	
	
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_result);
		
		// Runs on every creation of this screen, so a recreated activity records another
		// detection.
		DetectTimeStore.saveDetectTime();
		// The SSID is recorded only on Wi-Fi.
		if (NetworkState.getNetworkType() == ConnectivityManager.TYPE_WIFI)
		{
			DetectTimeRecords.recordDetect(WifiSsidProvider.getCurrentSsid());
		}
		
		// Grab the list of detection results
		ArrayList<Integer> found = getIntent().getIntegerArrayListExtra("key_data");
		
		findViewById(R.id.ic_go_up).setVisibility(View.VISIBLE);
		scrollView = findViewById(R.id.scroll_view);
		resultContainer = findViewById(R.id.detect_result);
		resultItem = findViewById(R.id.detect_result_item);
		dataContainer = findViewById(R.id.data_container);
		adContainer = findViewById(R.id.ad_container);
		cardContainer = findViewById(R.id.card_container);
		scrollView.addOnLayoutChangeListener(this);
		
		// The "key_data" extra must be present, and start always puts it; an empty list means
		// every check passed.
		showStatus(found, found.isEmpty());
		
		// Load ads into the ad container
		DetectAds.loadNativeAds(adContainer);
		
		// Report success to the caller
		setResult(Activity.RESULT_OK);
	}
	
	/**
	 * Shows a positive result or a particular failed result.
	 *
	 * @param found list of failed checks
	 * @param success {@code true} if no items were in the list
	 */
	private void showStatus(ArrayList<Integer> found, boolean success)
	{
		// On failure only the first entry is shown, and it must be one of DetectResultItem's
		// status keys. The connection check adds its entry asynchronously, so it can follow
		// failures of later checks.
		resultItem.setStatus(success ? R.string.detect_success : found.get(0));
	}
	
	/**
	 * Adds the informative question/answer cards.
	 *
	 * @see #cardContainer
	 * @see #questions
	 * @see #answers
	 */
	private void addCards()
	{
		final int sidePadding = DeviceUtils.dpToPx(10f),
			topPadding = DeviceUtils.dpToPx(6f),
			bottomPadding = DeviceUtils.dpToPx(16f);
		
		LinearLayout.LayoutParams containerParams =
			(LinearLayout.LayoutParams)cardContainer.getLayoutParams();
		cardContainer.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
		cardContainer.setLayoutParams(containerParams);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all cards, giving each a 10 dp gap above it.
		params.topMargin = DeviceUtils.dpToPx(10f);
		
		// Questions and answers pair by index, so the answer array must be at least as long as the
		// question array.
		for (int i = 0; i < questions.length; ++i)
		{
			// Grab a question/answer pair
			String question = questions[i],
				answer = answers[i];
			
			// Build a card with the pair, add it vertically
			HelpCard card = new HelpCard(this);
			card.setIcon(R.drawable.icon_help_detect);
			card.setTitle(question);
			card.setDescription(answer);
			cardContainer.addView(card, params);
		}
	}
	
	/**
	 * Reveals and starts an animation to show the "informative content" in
	 * {@link #dataContainer} (i.e. ads and question cards).
	 *
	 * @see #dataContainer
	 * @see #adContainer
	 * @see #cardContainer
	 * @see #addCards()
	 */
	private void revealData()
	{
		// Cards are added only if no ad view has been placed in the ad container by the time the
		// reveal runs.
		if (adContainer.getChildCount() == 0)
		{
			addCards();
		}
		
		// Slide up from below
		final int translation = dataContainer.getHeight();
		// Starts one full height below its resting place so it slides up into view. The height is
		// known because this runs after a layout pass.
		dataContainer.setTranslationY(translation);
		dataContainer.setVisibility(View.VISIBLE);
		dataContainer.animate()
			.translationY(0f)
			.setDuration(100L)
			.setStartDelay(100L)
			.setListener(new AnimatorListenerAdapter()
			{
				@Override public void onAnimationEnd(Animator animation)
				{
					// Notify the ad view, if there is one
					if (adContainer.getChildCount() > 0)
					{
						// The first child must be a BaseAdView; any other view type here fails the
						// cast.
						BaseAdView view = (BaseAdView)adContainer.getChildAt(0);
						
						if (view != null)
						{
							view.onShown();
						}
					}
				}
			})
			.setInterpolator(DetectAnimUtils.DECELERATE)
			.start();
	}
	
	@Override protected void onDestroy()
	{
		resultItem.animate().cancel();
		dataContainer.animate().cancel();
		super.onDestroy();
	}
	
	@Override public void onLayoutChange(View v, int left, int top, int right,
		int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// Removed on the first layout change so the data is revealed only once.
		scrollView.removeOnLayoutChangeListener(this);
		
		// Reveal the data after this layout pass
		DelayedRunner.post(new Runnable()
		{
			@Override public void run()
			{
				revealData();
			}
		});
	}
	
	
	
	/**
	 * Starts this activity with a list of detection results. If the list is
	 * empty, the detection was successful; otherwise the items in the list
	 * describe what went wrong.
	 *
	 * @param from where to start this activity
	 * @param items the list of detection results
	 */
	public static void start(Activity from, ArrayList<Integer> items)
	{
		Intent intent = new Intent(from, DetectResultActivity.class);
		intent.putExtra("key_data", items);
		/*
		 * The result of this activity goes to the caller's own caller.
		 */
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		from.startActivity(intent);
		// No transition animation
		from.overridePendingTransition(0, 0);
	}
}
