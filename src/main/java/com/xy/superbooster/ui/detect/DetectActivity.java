package com.xy.superbooster.ui.detect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.ui.process.DelayedRunner;

import java.util.ArrayList;

/**
 * An activity that detects and shows possible network issues.
 */
public class DetectActivity extends BaseActivity
{
	/**
	 * The animated view that displays a Wi-Fi/cellular icon.
	 */
	DetectAnimatorView animatorView;
	
	/**
	 * The view that lists the items being checked.
	 */
	DetectTextView textView;
	
	/**
	 * Task that moves onto the next activity after this one
	 * (i.e. displays a {@link DetectResultActivity}).
	 */
	private final ResultTask resultTask = new ResultTask();
	
	/**
	 * Set to {@code true} when a new activity is to be started (i.e. the user
	 * should see a detection result) when this activity's window regains focus.
	 */
	private boolean pendingResult = false;
	
	/**
	 * Listener for when the "detecting" animation view has finished fading out,
	 * and dismisses this activity once this callback is received.
	 */
	private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter()
	{
		@Override public void onAnimationEnd(Animator animation)
		{
			finish();
		}
	};
	
	/**
	 * Task posted shortly after creation; cancelled when this activity is
	 * destroyed.
	 */
	private final Runnable startRunnable = new Runnable()
	{
		@Override public void run()
		{
			DetectAds.loadTopAds();
		}
	};
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect);
		textView = findViewById(R.id.detect_text);
		animatorView = findViewById(R.id.detect_animator);
		
		((TextView)findViewById(R.id.activity_name)).setText(R.string.network_detect);
		findViewById(R.id.ic_go_up).setVisibility(View.VISIBLE);
		
		DelayedRunner.postDelayed(startRunnable, 1_000L);
	}
	
	@Override protected void onDestroy()
	{
		// Cancels queued tasks so no ad load or result screen starts after this activity is gone.
		DelayedRunner.cancel(startRunnable);
		DelayedRunner.cancel(resultTask);
		animatorView.animate().cancel();
		textView.animate().cancel();
		super.onDestroy();
	}
	
	/**
	 * A result that arrived without window focus is delivered on the next focus change, whichever
	 * way focus went. This activity then finishes at once instead of waiting for the fade
	 * listener, which is not attached on that path.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		if (pendingResult)
		{
			DelayedRunner.post(resultTask);
			pendingResult = false;
			finish();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Fades out the check list and shows the detection results, either shortly
	 * or once this activity's window regains focus.
	 *
	 * @param found the list of detection results the user should see
	 */
	void showResult(ArrayList<Integer> found)
	{
		// Stored first so the task carries the list on both the immediate and the deferred path.
		resultTask.items = found;
		// With focus, the fade listener finishes this activity and the result screen starts 200 ms
		// later; without focus, both wait for onWindowFocusChanged.
		boolean windowIsActive = hasWindowFocus();
		
		textView.animate().alpha(0f)
			.setListener(windowIsActive ? animatorListener : null)
			.start();
		
		animatorView.reset();
		
		if (windowIsActive)
		{
			DelayedRunner.postDelayed(resultTask, 200L);
		}
		else
		{
			pendingResult = true;
		}
	}
	
	/**
	 * Task that fires up a new activity.
	 *
	 * @see DelayedRunner
	 */
	private final class ResultTask implements Runnable
	{
		ArrayList<Integer> items;
		
		@Override public void run()
		{
			DetectResultActivity.start(DetectActivity.this, items);
		}
	}
	
	/**
	 * Runs once when the class is loaded, before the first instance is created.
	 */
	static
	{
		RingBitmapRenderer.prepareAsync();
	}
}
