/*
 * Runs the app's exit path with interstitial ads from two ad units. preloadExitAds fills the ad
 * cache ahead of time. canFinishDirectly, called at exit, shows a loaded ad in a container added
 * to the content view and returns false, and it also returns false when the content view already
 * holds more than one child. addExitViewIfNeeded then overlays the animated exiting view only when
 * such an extra child exists. The activity finishes when that animation ends.
 */
package com.xy.superbooster.ui.exit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.ad.core.AdManager;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.admob.AdmobInterstitialAd;

public class ExitAdHelper {

    /**
     * 预加载广告
     */
    public static void preloadExitAds() {
        // Each unit's cache time is one hour (1000 ms × 3600).
        AdManager.request(
                new AdmobInterstitialAd("ca-app-pub-0000000000000000/0000000001").setCacheTime(1000L * 3600),
                new AdmobInterstitialAd("ca-app-pub-0000000000000000/0000000002").setCacheTime(1000L * 3600)
        ).preload(true);
    }

    /**
     * The activity is finished by the animation's end callback, not here; the mask swallows every
     * touch so the screen underneath can't be used meanwhile.
     */
    private static void addExitingView(final Activity activity, ViewGroup parent) {
        View.inflate(activity, R.layout.main_exiting, parent);
        final ExitingView exitingView = parent.findViewById(R.id.exiting_view);
        exitingView.setAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activity.finish();
            }
        });
        View mask = parent.findViewById(R.id.main_mask);
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截触摸事件
                return true;
            }
        });
    }

    /**
     * 返回值为true时可直接结束
     */
    public static boolean canFinishDirectly(Activity activity) {
        // Example: with an ad loaded, a container is added and false is returned; with none loaded
        // and only the normal layout under content, true; with none loaded but an earlier
        // container still attached, false.
        boolean exitDirectly = true;
        if (hasExitAdLoaded()) {
            exitDirectly = false;
            //弹广告
            showExitAd(activity);
        }
        if (exitDirectly) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content.getChildCount() == 1) {
            } else {
                exitDirectly = false;
            }
        }
        return exitDirectly;
    }

    public static void addExitViewIfNeeded(Activity activity) {
        // The exiting view is added only when content has more than its normal single child, which
        // is the case after showExitAd has added its container.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 1) {
            addExitingView(activity, content);
        }
    }

    private static boolean hasExitAdLoaded() {
        return AdManager.isLoaded("ca-app-pub-0000000000000000/0000000001") ||
                AdManager.isLoaded("ca-app-pub-0000000000000000/0000000002");
    }

    /**
     * The added container raises content's child count, which later makes both canFinishDirectly
     * and addExitViewIfNeeded take the overlay path.
     */
    private static void showExitAd(Activity activity) {
        //弹广告
        LinearLayout adContainer = new LinearLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(adContainer);
        AdManager.request(
                new AdmobInterstitialAd("ca-app-pub-0000000000000000/0000000001").setPriority(2).setCacheTime(1000L * 3600),
                new AdmobInterstitialAd("ca-app-pub-0000000000000000/0000000002").setPriority(1).setCacheTime(1000L * 3600)
        ).setContainer(adContainer).show();
    }
}
