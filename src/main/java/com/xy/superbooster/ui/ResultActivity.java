/*
 * Shows the outcome of a boost. onCreate reads boost_count and boost_total from the intent; when
 * the count is positive, it plays a cleaning sequence that steps through the shared
 * RunningAppsCache list one app every 650 ms before revealing the result panel, and otherwise the
 * panel appears at once. The panel gives the freed memory in MB or GB, its share of total memory,
 * a score prompt, and a banner ad with a fallback. ResultHandler messages with what 1 drive the
 * sequence, and onDestroy removes the pending ones. Wifi entries lead to DetectActivity behind an
 * optional interstitial.
 */
package com.xy.superbooster.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.ad.core.AdRequest;
import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.myad.FamilyAdShower;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.detect.DetectAds;
import com.xy.superbooster.ui.exit.ExitAdHelper;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ResultActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private View scoreView;
    private View scoreViewBody;
    private Button addGuideButton;
    private ResultHandler handler;
    private View cleaningView;
    private View cleanResult;
    private ArrayList<AppItem> processes;
    private ImageView cleaningAnimA, cleaningAnimD;
    private Animation animA, animD;
    /**
     * Apps still to show in the cleaning sequence, counting down from processes.size() to 0.
     */
    private int remaining;
    private ImageView cleaningAppImage;
    private TextView cleaningAppName;
    private LinearLayout cleaningAppView;
    private TextView cleaningProgress;
    /**
     * densityDpi captured in startCleaningAnimation, before the first step, because showCleanedApp
     * uses it to pick how far the app card slides.
     */
    private int screenDensity;
    private TextView cleanMemoryNum;
    private TextView cleanFirstDesc;
    private TextView speedMemoryText;
    private int boostCount;
    private double releasedTotal;
    private LinearLayout cleanMemoryLayout;
    private TextView scoreBody;
    /**
     * Formatted freed amount for the score message; it is assigned only when boostCount is
     * positive and stays null otherwise, which hides the score card.
     */
    private String releasedText;
    private LinearLayout nativeAdContainer;

    private LinearLayout wifiAdContainer;
    private LinearLayout wifiCardView;

    /**
     * Reaches the activity through a WeakReference so queued cleaning steps do not keep it
     * reachable; messages after collection are dropped.
     */
    private static class ResultHandler extends Handler {
        WeakReference<ResultActivity> activityRef;

        ResultHandler(ResultActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().onHandlerMessage(msg);
            }
        }
    }

    private void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Ends the sequence once every app has been shown, or at once when the list is
                // empty even with a positive boostCount, by stopping both animations and swapping
                // the cleaning view for the result.
                if (remaining < 1 || processes.size() < 1) {
                    cleaningAnimA.clearAnimation();
                    cleaningAnimD.clearAnimation();
                    cleaningView.setVisibility(View.GONE);
                    cleanResult.setVisibility(View.VISIBLE);
                    showResult();
                    break;
                }
                // The index walks forward as remaining drops: with 3 apps, remaining 3, 2, 1 gives
                // indexes 0, 1, 2 and progress 1 / 3 to 3 / 3, and the fourth message finishes.
                int i = processes.size() - remaining;
                showCleanedApp(processes.get(i), processes.size(), i + 1);
                remaining = remaining - 1;
                // The next step is queued 650 ms later; if the handler field has already been
                // cleared, the result is shown immediately instead.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(1, 650);
                } else {
                    cleaningAnimA.clearAnimation();
                    cleaningAnimD.clearAnimation();
                    cleaningView.setVisibility(View.GONE);
                    cleanResult.setVisibility(View.VISIBLE);
                    showResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view used by the animation and result paths, so onCreate must call it before
     * either. The wifi card is hidden when no network is available, but its click listener is set
     * either way.
     */
    private void bindViews() {
        cleaningView = findViewById(R.id.cleaning_view);
        cleanResult = findViewById(R.id.clean_result);
        cleaningAnimA = findViewById(R.id.cleaning_a);
        cleaningAnimD = findViewById(R.id.cleaning_d);
        cleaningAppImage = findViewById(R.id.cleaning_app_image);
        cleaningAppName = findViewById(R.id.cleaning_app_name);
        cleaningAppView = findViewById(R.id.cleaning_app_view);
        cleaningProgress = findViewById(R.id.cleaning_progress);
        cleanMemoryLayout = findViewById(R.id.clean_memory_layout);
        cleanMemoryNum = findViewById(R.id.clean_memory_num);
        cleanFirstDesc = findViewById(R.id.clean_first_desc);
        speedMemoryText = findViewById(R.id.speed_memory_text);
        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        wifiCardView = findViewById(R.id.wifi_card_view);
        Button wifiButton = findViewById(R.id.wifi_guide_button);
        wifiButton.setOnClickListener(this);
        if (!DeviceUtils.isNetworkAvailable(this)) {
            wifiCardView.setVisibility(View.GONE);
        }
        wifiCardView.setOnClickListener(this);
        scoreView = findViewById(R.id.score_view);
        scoreViewBody = findViewById(R.id.score_view_body);
        scoreViewBody.setOnClickListener(this);
        addGuideButton = findViewById(R.id.guide_add_button);
        addGuideButton.setOnClickListener(this);
        scoreBody = findViewById(R.id.score_body);
    }

    private void startCleaningAnimation() {
        cleaningView.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.densityDpi;
        animA = AnimationUtils.loadAnimation(context, R.anim.cleaning_anim_a);
        cleaningAnimA.startAnimation(animA);
        animD = AnimationUtils.loadAnimation(context, R.anim.cleaning_anim_a);
        cleaningAnimD.startAnimation(animD);
        // remaining must be set before the first step message, which arrives after 100 ms.
        remaining = processes.size();
        handler.sendEmptyMessageDelayed(1, 100);
    }

    private void showResult() {
        fillResultText();
        loadNativeAd();
    }

    private void fillResultText() {
        cleanResult.setVisibility(View.VISIBLE);
        // The score card is hidden once setGuideScore has recorded a tap on the rating prompt.
        if (Preferences.isGuideScore(this)) {
            scoreView.setVisibility(View.GONE);
        }

        String releasedLabel;
        if (boostCount > 0) {
            // Uses the same units as the boost screen: releasedTotal / 1024 is megabytes, so
            // 409600 shows 400.0 with released_mb, while 2097152 is 2048 MB and shows 2.0 with the
            // released_gb label.
            double totalMb = releasedTotal / 1024;
            double shownValue;
            if (totalMb < 1024) {
                shownValue = new BigDecimal(totalMb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                releasedLabel = getString(R.string.released_mb);
                releasedText = "" + shownValue + "MB";
            } else {
                releasedLabel = getString(R.string.released_gb);
                double totalGb = totalMb / 1024;
                totalGb = new BigDecimal(totalGb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (totalGb < 1000) {
                    releasedText = "" + totalGb + "GB";
                } else {
                    totalGb = totalGb / 1024;
                    totalGb = new BigDecimal(totalGb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    releasedText = "" + totalGb + "GB";
                }
                shownValue = totalGb;
            }
            cleanMemoryNum.setText("" + shownValue);
            cleanFirstDesc.setText(releasedLabel);
            cleanMemoryLayout.setVisibility(View.VISIBLE);
            // The share of total memory uses the unrounded megabytes and is truncated to an int:
            // 400 MB of a 4096 MB total is 9.77 percent and is shown as 9.
            double memoryPercent = totalMb / (DeviceUtils.TOTAL_MEMORY / 1024 / 1024) * 100;
            String desc = getString(R.string.closed_app, boostCount, "" + (int) (memoryPercent));
            speedMemoryText.setText(Html.fromHtml(desc));
        } else {
            speedMemoryText.setText(getString(R.string.booster_perfect_status));
        }
        if (!TextUtils.isEmpty(releasedText)) {
            String endText = getString(R.string.score_message, releasedText);
            scoreBody.setText(Html.fromHtml(endText));
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    /**
     * If the banner fails, FamilyAdShower fills the same container instead; a load or a click
     * needs no action.
     */
    private void loadNativeAd() {
        AdLoader.loadBanner(nativeAdContainer, new AdRequest.Listener() {
            @Override
            public void onLoaded() {}

            @Override
            public void onClicked() {}

            @Override
            public void onFailed() {
                FamilyAdShower.show(nativeAdContainer);
            }
        });
    }

    private void openDetect() {
        startActivity(new Intent(this, DetectActivity.class));
    }

    /**
     * Shows one app's icon, label and progress such as 2 / 5, then slides the card upward over 600
     * ms with accelerating speed, making it visible on each update and hiding it when the
     * animation ends.
     */
    public void showCleanedApp(AppItem item, int total, int position) {
        cleaningAppImage.setImageDrawable(item.getIcon(context));
        cleaningAppName.setText(item.getLabel(context));
        String progress = position + " / " + total;
        cleaningProgress.setText(getString(R.string.cleaning_app_progress_desc, progress));
        float destPositionY;
        // Slide distances in pixels grow with the density bucket; only exactly XXXHIGH gets -500,
        // so XXHIGH and any other density above XHIGH falls to -400.
        if (screenDensity <= DisplayMetrics.DENSITY_LOW) {
            destPositionY = -45;
        } else if (screenDensity > DisplayMetrics.DENSITY_LOW && screenDensity <= DisplayMetrics.DENSITY_MEDIUM) {
            destPositionY = -110;
        } else if (screenDensity > DisplayMetrics.DENSITY_MEDIUM && screenDensity <= DisplayMetrics.DENSITY_HIGH) {
            destPositionY = -180;
        } else if (screenDensity > DisplayMetrics.DENSITY_HIGH && screenDensity <= DisplayMetrics.DENSITY_XHIGH) {
            destPositionY = -300;
        } else if (screenDensity == DisplayMetrics.DENSITY_XXXHIGH) {
            destPositionY = -500;
        } else {
            destPositionY = -400;
        }
        ValueAnimator va = ValueAnimator.ofFloat(0, destPositionY);
        va.setTarget(cleaningAppView);
        va.setDuration(600).start();
        va.setInterpolator(new AccelerateInterpolator());
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                cleaningAppView.setVisibility(View.VISIBLE);
                cleaningAppView.setTranslationY(Float
                        .parseFloat(valueAnimator.getAnimatedValue().toString()));
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cleaningAppView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // As on the boost screen, back is passed to super only when ExitAdHelper.canFinishDirectly
        // returns true.
        if (ExitAdHelper.canFinishDirectly(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.score_view_body:
                Preferences.setGuideScore(context, true);
                DeviceUtils.openInMarket(this, "com.xy.superbooster", "");
                break;
            case R.id.guide_add_button:
                startActivity(new Intent(this, WhiteList.class));
                break;
            // The card and its button share one path: the interstitial gets openDetect as its
            // callback, and openDetect runs directly when showInterstitial returns false.
            case R.id.wifi_guide_button:
            case R.id.wifi_card_view:
                if (wifiAdContainer == null) {
                    wifiAdContainer = findViewById(R.id.wifi_interstitial_ad_container);
                }
                if (!DetectAds.showInterstitial(wifiAdContainer, new Runnable() {
                    @Override
                    public void run() {
                        openDetect();
                    }
                })) {
                    openDetect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        context = getApplicationContext();
        handler = new ResultHandler(this);

        // Both extras default to 0, so starting without them takes the immediate result path with
        // the booster_perfect_status message.
        boostCount = getIntent().getIntExtra("boost_count", 0);
        releasedTotal = getIntent().getDoubleExtra("boost_total", 0);

        // set header bar
        TextView titleText = findViewById(R.id.activity_name);
        titleText.setText(R.string.app_name);

        // This is the same cached list the boost screen showed; the cleaning sequence walks it,
        // while boostCount only decides whether the sequence runs.
        processes = RunningAppsCache.getInstance().getApps();
        bindViews();

        // Both branches end in showResult; the animated one gets there when the handler loop runs
        // out of apps.
        if (boostCount > 0) {
            startCleaningAnimation();
        } else {
            showResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages stops the cleaning loop once the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExitAdHelper.addExitViewIfNeeded(this);
    }
}
