/*
 * Splash screen that loops an up-and-down animation of layered images while the next screen is
 * chosen. Ad preloading and the animation both start about half a second in. After 4 s, a queued
 * Runnable opens MainActivity if the last boost was over 40 s ago and running apps are cached;
 * otherwise it opens ResultActivity. If the window lacks focus at that moment, a pending flag
 * defers the choice to the next focus change. onStop and onDestroy cancel the animator, and
 * onDestroy also drops the timer and any waiting runnables.
 */
package com.xy.superbooster.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.ui.detect.DetectAds;
import com.xy.superbooster.ui.exit.ExitAdHelper;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    // Navigation deferred until the window has focus again
    private boolean resultPending = false;
    /**
     * Set by mainRunnable when MainActivity could not be opened because the window had no focus.
     */
    public boolean mainPending = false;
    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The light and alpha images follow the background's current translationY, but 6 dp
            // higher.
            float currentY = (float) animation.getAnimatedValue() - DeviceUtils.dpToPx(6);
            lightImage.setTranslationY(currentY);
            alphaImage.setTranslationY(currentY);
        }
    };
    private ImageView alphaImage;
    private ImageView backgroundImage;
    private ImageView lightImage;
    private ImageView phoneImage;
    private ObjectAnimator animator;
    private final Timer timer = new Timer();

    /**
     * Builds the animator only when none exists. onStop, onDestroy and both navigation runnables
     * null it, so a later call, such as one from onWindowFocusChanged, builds a fresh animator.
     */
    private void startAnimation() {
        if (animator == null) {
            // The background moves from 0 up to minus the phone image height plus 50 dp and back
            // to 0, reversing forever at 1800 ms per pass. The height is read at this point, so if
            // the phone image has not been laid out yet it is 0 and the travel is only 50 dp.
            animator = ObjectAnimator.ofFloat(backgroundImage, "translationY",
                    0, -(phoneImage.getHeight() + DeviceUtils.dpToPx(50)), 0);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(animatorUpdateListener);
            animator.setDuration(1800 * 1);
            animator.setStartDelay(100);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    private void scheduleNext() {
        long lastBoostTime = Preferences.getLastBoostTime();

        // Example: a last boost 30 s ago is within 40 * 1000 ms, so the result path is queued; a
        // last boost 60 s ago queues the main path. Either path waits 4 * 1000 ms.
        if (System.currentTimeMillis() - lastBoostTime > 40 * 1000) {
            postDelayed(mainRunnable, 4 * 1000);
        } else {
            postDelayed(resultRunnable, 4 * 1000);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));

        finish();
    }

    private void openResult() {
        startActivity(new Intent(this, ResultActivity.class));

        finish();
    }

    /**
     * The ad preloads for later screens run 500 ms after onCreate.
     */
    private void postPreload() {
        postDelayed(preloadRunnable, 500);
    }

    private final Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            // With no running apps cached, the main screen is skipped and the result path runs 2 s
            // later, about 6 s after onCreate.
            if (RunningAppsCache.getInstance().getApps().isEmpty()) {
                postDelayed(resultRunnable, 2000);
            } else {
                boolean isForeground = hasWindowFocus();// 界面是否显示出来了

                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }

                backgroundImage.clearAnimation();

                if (isForeground) {
                    openMain();
                } else {
                    mainPending = true;
                }
            }
        }
    };

    private final Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }

            backgroundImage.clearAnimation();
            if (hasWindowFocus()) {
                openResult();
            } else {
                resultPending = true;
            }
        }
    };

    private final Runnable preloadRunnable = new Runnable() {
        @Override
        public void run() {
            AdLoader.preloadInterstitials();
            DetectAds.preloadInterstitial();
            ExitAdHelper.preloadExitAds();
            AdLoader.preloadBanners();
        }
    };

    protected void initViews() {
        alphaImage = findViewById(R.id.analyse_imageView_alpha);
        backgroundImage = findViewById(R.id.analyse_imageView_background);
        lightImage = findViewById(R.id.analyse_imageView_light);
        phoneImage = findViewById(R.id.analyse_imageView_phone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.start_activity);

        // The cache is refreshed here, and mainRunnable reads it about 4 s later.
        RunningAppsCache.getInstance().refresh();
        initViews();
        postPreload();

        // 0.5 seconds delay
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own background thread, so the animator is
                // created and started on the UI thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (animator == null) {
                            startAnimation();
                        }
                    }
                });
            }
        }, 500);

        scheduleNext();
    }

    @Override
    protected void onDestroy() {
        // Ends the 0.5 s timer, so no animation starts after destroy.
        timer.cancel();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        backgroundImage.clearAnimation();

        // Drops the runnables still waiting from postDelayed, so no screen opens after this
        // activity is gone.
        removeCallbacks(mainRunnable);
        removeCallbacks(resultRunnable);
        removeCallbacks(preloadRunnable);

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the loop while the activity is hidden; nulling the animator lets startAnimation
        // rebuild it when focus returns.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        startAnimation();
        // Any focus change carries out the navigation that the runnables deferred. Each flag is
        // cleared before the screen opens, so the navigation happens only once.
        if (resultPending) {
            resultPending = false;
            openResult();
        }
        if (mainPending) {
            mainPending = false;
            openMain();
        }
    }
}
