/*
 * Runs the boost screen: onCreate shows the running apps from RunningAppsCache in a horizontal
 * list and labels the boost button with their count and summed memory, or goes straight to
 * ResultActivity when the list is empty. Each resume sweeps a clock pointer to the current memory
 * reading. Tapping boost saves memory figures in Preferences, schedules a kill of every listed
 * package and opens ResultActivity, after an interstitial when one is shown. A ConnectivityMonitor
 * registered in onStart and unregistered in onDestroy toggles a wifi icon that leads to
 * DetectActivity.
 */
package com.xy.superbooster.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.service.ConnectivityMonitor;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.detect.DetectAds;
import com.xy.superbooster.ui.exit.ExitAdHelper;
import com.xy.superbooster.ui.process.DelayedRunner;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.PopupMenuHelper;
import com.xy.superbooster.util.Preferences;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private Handler handler;
    private RecyclerView recyclerView;
    private ArrayList<AppItem> processes;
    private ProcessAdapter adapter;
    private ImageView clockPointer;
    private LinearLayoutManager layoutManager;
    private TextView cleanBoostSize;
    private LinearLayout boostButton;
    private TextView boostButtonDesc;
    /**
     * Angle from the last non-boost rotation; a boost rotation sweeps from this angle back to 120.
     */
    private int lastAngle;
    /**
     * Count of listed apps and sum of their getMemory values, set in onCreate and sent to
     * ResultActivity as extras; boostTotal / 1024 is treated as megabytes everywhere in this
     * class.
     */
    private int boostCount;
    private double boostTotal;
    private LinearLayout adContainer;

    private ImageView wifiGuide;
    private LinearLayout wifiAdContainer;

    private View overflowButton;
    private String[] overflowMenuItems;
    private PopupWindow menuPopup;
    private ConnectivityMonitor connectivityMonitor;

    /**
     * Reaches the activity through a WeakReference so queued messages do not keep a destroyed
     * activity reachable; messages arriving after it is collected are dropped.
     */
    private static class BoostHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        BoostHandler(MainActivity activity) {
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
        }
    }

    /**
     * Rotates the clock pointer to the angle matching the current memory usage.
     */
    private void rotateClockPointer(View v, boolean isBoost) {
        double used = DeviceUtils.getUsedMemoryMb(this);
        long total = DeviceUtils.TOTAL_MEMORY / 1024 / 1024;
        // Utilization is truncated to a whole percent and mapped onto a 240-degree dial running
        // from -120 when all memory is free to 120 when all is used: at 60 percent, (100 - 60) *
        // 240 / 100 = 96 and 120 - 96 gives 24 degrees.
        int memUtilization = (int)(used * 100.0 / total);
        int angleTarget = (100 - memUtilization) * 240 / 100;
        angleTarget = 120 - angleTarget;

        if (!isBoost) {
            lastAngle = angleTarget;
        }

        // A normal sweep starts at 120 and ends at the reading; a boost sweep starts at the saved
        // reading and ends at 120, and fill-after holds whichever end angle is reached.
        int angleStart = 120;
        if (isBoost) {
            angleStart = lastAngle;
            angleTarget = 120;
        }

        RotateAnimation rotateAnimation = new RotateAnimation(angleStart,
                angleTarget,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(0);

        v.clearAnimation();
        v.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Kills background processes for each item's packageName in list order; an empty list returns
     * before the system service is fetched.
     */
    private void killBackgroundApps(ArrayList<AppItem> apps) {
        int numApps = apps.size();
        if (numApps <= 0) {
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 0; i < numApps; i++) {
            AppItem app = apps.get(i);
            am.killBackgroundProcesses(app.packageName);
        }
    }

    private void hideWifiGuide() {
        wifiGuide.setVisibility(View.GONE);
    }

    /**
     * Finishing here means going back from the result screen does not return to the boost screen.
     */
    private void openResult() {
        Intent intent = new Intent(MainActivity.this, ResultActivity.class);
        intent.putExtra("boost_count", boostCount);
        intent.putExtra("boost_total", boostTotal);
        startActivity(intent);
        finish();
    }

    private void openDetect() {
        startActivity(new Intent(this, DetectActivity.class));
    }

    /**
     * show wifi guide
     */
    public void showWifiGuide() {
        // Showing is deferred by a 100 ms post on the decor view, while hiding without a network
        // happens at once; the connectivity listener calls this on every change.
        if (DeviceUtils.isNetworkAvailable(this)) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiGuide.setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            hideWifiGuide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reaches super only when ExitAdHelper.canFinishDirectly returns true; otherwise this
        // method does nothing further with the press.
        if (ExitAdHelper.canFinishDirectly(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.boost_btn:
                // With no listed apps the result screen opens without saving stats, killing
                // anything or showing an ad.
                if (adapter != null && processes.size() > 0) {
                    // Saves the freed megabytes and the used memory expected afterwards: with 300
                    // MB used and boostTotal 102400, CleanMemory is 100 and LastUsedMemory is 200.
                    Preferences.setCleanMemory((int) (boostTotal / 1024));
                    Preferences.setLastUsedMemory((int) (DeviceUtils.getUsedMemoryMb(context) - boostTotal / 1024));
                    Preferences.setLastBoostTime();
                    // The kill is handed to DelayedRunner for 300 ms later and works on the same
                    // shared processes list that ResultActivity then animates.
                    DelayedRunner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            killBackgroundApps(processes);
                        }
                    }, 300);
                    if (adContainer == null) {
                        adContainer = findViewById(R.id.ad_container);
                    }
                    // openResult is the interstitial's callback; when showInterstitial returns
                    // false it is called here instead.
                    if (!AdLoader.showInterstitial(adContainer, new Runnable() {
                        @Override
                        public void run() {
                            openResult();
                        }
                    })) {
                        openResult();
                    }
                } else {
                    openResult();
                }
                break;
            case R.id.ic_action_overflow:
                menuPopup = PopupMenuHelper.showListPopup(this, overflowMenuItems, overflowMenuListener, overflowButton);
                break;
            case R.id.score_view_body:
                // Records that the rating guide was used before opening the market listing;
                // ResultActivity checks this flag to hide its score card.
                Preferences.setGuideScore(context, true);
                DeviceUtils.openInMarket(this, "com.xy.superbooster", "");
                break;
            case R.id.guide_add_button:
                startActivity(new Intent(this, WhiteList.class));
                break;
            case R.id.wifi_guide:
                // The container is looked up once and cached; DetectActivity opens through the ad
                // callback, or directly when showInterstitial returns false.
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
        }
    }

    /**
     * Position 0 opens settings, 1 the market listing, 2 a share chooser, 3 a feedback mail and 4
     * the about screen; other positions are ignored. Each case calls dismiss on menuPopup, which
     * the overflow click sets.
     */
    private AdapterView.OnItemClickListener overflowMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            switch (position) {
                case 0:
                    menuPopup.dismiss();
                    startActivity(new Intent(context, SettingActivity.class));
                    break;
                case 1:
                    DeviceUtils.openInMarket(context, "com.xy.superbooster", "");
                    menuPopup.dismiss();
                    break;
                case 2:
                    menuPopup.dismiss();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String text = context.getString(R.string.recommend_content)
                            + " http://play.google.com/store/apps/details?id=com.xy.superbooster";
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.app_name));
                    startActivity(Intent.createChooser(intent, getString(R.string.recommend_title)));
                    break;
                case 3:
                    menuPopup.dismiss();
                    // The mail subject carries versionName, Build.VERSION.RELEASE and Build.MODEL;
                    // any exception, including one from the package lookup or from startActivity
                    // when no app handles the intent, shows the feedback_error toast.
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                        Intent intentFeedback = new Intent();
                        intentFeedback.setAction(Intent.ACTION_SENDTO);
                        String uriText = "mailto:" + "feedback" + "@mail.example";
                        Uri uri = Uri.parse(uriText);
                        intentFeedback.setData(uri);
                        intentFeedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.menu_feedback)
                                + "(" +
                                getResources().getString(R.string.about_version) +
                                packageInfo.versionName + "," +
                                getResources().getString(R.string.system_version) +
                                android.os.Build.VERSION.RELEASE + "," +
                                getResources().getString(R.string.machine_model) +
                                android.os.Build.MODEL + ")");
                        intentFeedback.putExtra(Intent.EXTRA_TEXT,
                                getResources().getString(R.string.feedback_message));
                        startActivity(intentFeedback);
                    } catch(Exception e) {
                        Toast.makeText(context,
                                getResources().getString(R.string.feedback_error), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 4:
                    menuPopup.dismiss();
                    startActivity(new Intent(context, AboutActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        context = getApplicationContext();
        handler = new BoostHandler(this);

        // set header bar
        TextView titleText = findViewById(R.id.activity_name);
        titleText.setText(R.string.app_name);

        // wifi guide buoy
        wifiGuide = findViewById(R.id.wifi_guide);
        wifiGuide.setImageResource(R.drawable.wifi_home);
        wifiGuide.setOnClickListener(this);
        // Every connectivity change re-evaluates the wifi icon through showWifiGuide.
        connectivityMonitor = new ConnectivityMonitor(this, new ConnectivityMonitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean isOnline) {
                showWifiGuide();
            }
        });

        // overflow button
        overflowButton = findViewById(R.id.ic_action_overflow);
        overflowButton.setOnClickListener(this);
        overflowButton.setVisibility(View.VISIBLE);
        // The order of this array must match the positions handled in overflowMenuListener.
        overflowMenuItems = context.getResources().getStringArray(R.array.main_overflow_menu);

        recyclerView = findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));

        cleanBoostSize = findViewById(R.id.clean_boost_size);
        boostButton = findViewById(R.id.boost_btn);
        boostButtonDesc = findViewById(R.id.boost_btn_desc);
        boostButton.setOnClickListener(this);
        clockPointer = findViewById(R.id.clock_pointer);
        // The same RunningAppsCache list that killBackgroundApps later iterates and that
        // ResultActivity walks in its cleaning sequence.
        processes = RunningAppsCache.getInstance().getApps();
        adapter = new ProcessAdapter(context, processes);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Amounts below 1024 MB are rounded half up to two decimals and shown with
        // boost_btn_text_mb, larger ones in gigabytes: a total of 1536 shows 1.5, while 3145728 is
        // 3072 MB and shows 3.0 with boost_btn_text_gb.
        if (processes.size() > 0) {
            boostCount = processes.size();
            cleanBoostSize.setText("" + boostCount);
            double total = 0;
            for (int i = 0; i < processes.size(); i++) {
                AppItem app = processes.get(i);
                total += app.getMemory();
            }
            boostTotal = total;
            double totalMb = total / 1024;
            String text;
            if (totalMb < 1024) {
                totalMb = new BigDecimal(totalMb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                text = getString(R.string.boost_btn_text_mb, String.valueOf(totalMb));
            } else {
                double totalGb = totalMb / 1024;
                totalGb = new BigDecimal(totalGb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // Gigabyte values of 1000 or more are divided by 1024 once more and rounded again,
                // still using the gigabyte string.
                if (totalGb < 1000) {
                    text = getString(R.string.boost_btn_text_gb, String.valueOf(totalGb));
                } else {
                    totalGb = totalGb / 1024;
                    totalGb = new BigDecimal(totalGb).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    text = getString(R.string.boost_btn_text_gb, String.valueOf(totalGb));
                }
            }
            boostButtonDesc.setText(text);
        } else {
            // With nothing to boost, the result screen opens at once with zero totals, and this
            // activity finishes from inside onCreate.
            boostTotal = 0;
            openResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued handler messages, dismisses a still-open menu popup and unregisters the
        // connectivity listener registered in onStart.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        if (connectivityMonitor != null) {
            connectivityMonitor.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume replays the sweep from 120 to the current reading and stores that reading
        // in lastAngle.
        rotateClockPointer(clockPointer, false);
        ExitAdHelper.addExitViewIfNeeded(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectivityMonitor.register();
    }
}
