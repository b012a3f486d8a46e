/*
 * Shows details for the package named in the realtime_pkgname intent extra: its icon and label,
 * its install size from code, data and cache, and the memory its running process uses. It also
 * loads native ads and offers a button that opens the app. onCreate reads the package and asks for
 * its size through a reflected PackageManager call, whose observer posts the result to the UI
 * thread. onResume starts a background thread that takes one memory reading, shows it and starts a
 * 500 ms timer whose ticks make uiHandler redraw the value with a small random jitter. onNewIntent
 * repeats the lookups for a new package, and onDestroy stops the timer and handler.
 */
package com.xy.superbooster.ad.realtime;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.ad.core.AdRequest;
import com.xy.superbooster.R;
import com.xy.superbooster.service.MainService;
import com.xy.superbooster.ui.MainActivity;
import com.xy.superbooster.util.DeviceUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用运存占用详情
 *
 */
public class RealtimeActivity extends FragmentActivity implements
        View.OnClickListener {
    private WaveView waveView;
    private FrameLayout detailView;
    private TextView romValue;
    private TextView romUnit;
    private TextView ramValue;
    private TextView ramUnit;
    private TextView noDataText;
    private LinearLayout memoryTextsView;
    private TextView title;
    private Button openButton;
    private LinearLayout adContainer;
    private ImageView appIcon;
    private TextView appName;
    private Intent intent;
    private String packageName;
    private CharSequence appLabel;
    private PackageManager packageManager;
    private long packageSize;
    private PackageInfo packageInfo;
    private ApplicationInfo appInfo;
    private Context appContext;
    /**
     * Static, so it is shared by all instances; it is set only when a memory reading is taken.
     */
    private static ActivityManager activityManager;
    /**
     * Reading treated as kilobytes, since it is multiplied by 1024 before formatMemory. A value of
     * 0 or less means no reading, and loadRunningMemory queries again only in that case. It is
     * written on a background thread and read on the UI thread.
     */
    private int memoryUsage = 0;
    private Timer timer;
    private RefreshTask refreshTask;
    private Random random;
    /**
     * Jitter bounds, in the same kilobyte units, for readings of 5120 and above.
     */
    private final int minJitter = -1024;
    private final int maxJitter = 1024;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (RealtimeActivity.this.memoryUsage <= 0) {
                    ramValue.setText("");
                    ramUnit.setText(RealtimeActivity.this.getString(R.string.realtime_app_notruning));
                    return;
                }
                String[] ramData;
                int memoryValue;
                // Below 5120 the shown value moves from -102 to 102 around the reading, because
                // nextInt(205) gives 0 to 204 and 102 is subtracted. At 5120 and above it moves
                // from -1024 to 1024. For example, a reading of 4000 can show anything from 3898
                // to 4102. Without a Random the value shown is 0.
                if (RealtimeActivity.this.memoryUsage < 5120) {
                    if (random != null) {
                        memoryValue = RealtimeActivity.this.memoryUsage + random
                                .nextInt(205) - 102;
                    } else {
                        memoryValue = 0;
                    }
                    ramData = RealtimeActivity.this.formatMemory(memoryValue * 1024L);
                } else {
                    if (random != null) {
                        memoryValue = RealtimeActivity.this.memoryUsage + random
                                .nextInt(maxJitter * 2 + 1) + minJitter;
                    } else {
                        memoryValue = 0;
                    }
                    ramData = RealtimeActivity.this.formatMemory(memoryValue * 1024L);
                }
                ramValue.setText(ramData[0]);
                ramUnit.setText(ramData[1]);
            }
        }
    };

    /**
     * Builds the text digit by digit, truncating rather than rounding, always with two decimals.
     * It uses three leading digits from 100 up, two from 10 up and one below. For 5.25: the
     * integer part gives 5, 52.5 % 10 gives 2 and 525 % 10 gives 5, so the result is "5.25".
     */
    private String formatNumber(double value) {
        String finalValue;
        if (value >= 100) {
            finalValue = String.valueOf((int) value / 100)
                    + String.valueOf((int) (value / 10 % 10))
                    + String.valueOf((int) (value % 10)) + "."
                    + String.valueOf((int) (value * 10 % 10))
                    + String.valueOf((int) (value * 100 % 10));
        } else if (value >= 10) {
            finalValue = String.valueOf((int) value / 10)
                    + String.valueOf((int) (value % 10)) + "."
                    + String.valueOf((int) (value * 10 % 10))
                    + String.valueOf((int) (value * 100 % 10));
        } else {
            finalValue = String.valueOf((int) value % 10) + "."
                    + String.valueOf((int) (value * 10 % 10))
                    + String.valueOf((int) (value * 100 % 10));
        }
        return finalValue;
    }

    /**
     * 格式化内存数值
     */
    private String[] formatMemory(long size) {
        // Takes bytes and picks a unit from the size in kilobytes: under 1000 KB shows KB, above
        // 1,024,000 KB shows GB, and anything else shows MB. The KB value is rounded half up to
        // two decimals before dividing. For example, 2,048,000 bytes is 2000 KB, so MB applies:
        // 2000 / 1024 = 1.953125, shown as "1.95".
        String[] memoryData = new String[2];
        BigDecimal bigDecimal = new BigDecimal(size / 1024F);
        if (size / 1024 < 1000) {
            double memory = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            memoryData[0] = formatNumber(memory);
            memoryData[1] = "KB";
        } else if (size / 1024 > 1024 * 1000) {
            double memory = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue()
                    / (1024 * 1024);
            memoryData[0] = formatNumber(memory);
            memoryData[1] = "GB";
        } else {
            double memory = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue()
                    / 1024;
            memoryData[0] = formatNumber(memory);
            memoryData[1] = "MB";
        }
        return memoryData;
    }

    private void initTitleBar() {
        title = findViewById(R.id.activity_name);
        ImageView backButton = findViewById(R.id.ic_go_up);
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        waveView = findViewById(R.id.realtime_waveview);
        detailView = findViewById(R.id.realtime_appdatadetailview);
        romValue = findViewById(R.id.realtime_appdata_rom_value);
        romUnit = findViewById(R.id.realtime_appdata_rom_unit);
        ramValue = findViewById(R.id.realtime_appdata_ram_value);
        ramUnit = findViewById(R.id.realtime_appdata_ram_unit);
        noDataText = findViewById(R.id.realtime_app_memory_nodatetext);
        memoryTextsView = findViewById(R.id.realtime_appdata_memory_textsview);

        appIcon = findViewById(R.id.realtime_appicon);
        appName = findViewById(R.id.realtime_app_name);
        openButton = findViewById(R.id.realtime_open_btn);
        adContainer = findViewById(R.id.ad_container);
        openButton.setOnClickListener(this);
    }

    /**
     * Runs on the thread started by loadMemoryInBackground, so every view change goes through
     * runOnUiThread. A process that runs but reads 0 or less gets the same not-running view as a
     * stopped one.
     */
    private void loadRunningMemory() {
        if (memoryUsage <= 0) {
            if (MainService.isProcessRunning(packageName.trim())) {
                activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                memoryUsage = MainService.getProcessPss(
                        this, packageName, activityManager);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (RealtimeActivity.this.memoryUsage <= 0) {
                            memoryTextsView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText
                                    .setText(R.string.realtime_app_notruning);
                            if (waveView != null) {
                                waveView.setVisibility(View.GONE);
                            }
                        } else {
                            memoryTextsView.setVisibility(View.VISIBLE);
                            if (waveView != null) {
                                waveView.setVisibility(View.VISIBLE);
                            }
                            noDataText.setVisibility(View.GONE);
                            String[] ramData = formatMemory(memoryUsage * 1024L);
                            ramValue.setText(ramData[0]);
                            ramUnit.setText(ramData[1]);
                            // The Random exists before the timer starts, so ticks never reach the
                            // branch that shows 0 for a missing Random.
                            random = new Random();
                            // A reading that arrives after onDestroy starts no timer.
                            if (!isDestroyed()) {
                                startRefreshTimer();
                            }
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memoryTextsView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(R.string.realtime_app_notruning);
                        if (waveView != null) {
                            waveView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels any earlier task and timer first, so repeated readings never leave two timers
     * running. The new task fires at once and then every 500 ms on the Timer's own thread.
     */
    private void startRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        refreshTask = new RefreshTask(uiHandler);
        timer.schedule(refreshTask, 0, 500L);
    }

    /**
     * 设置图标以及应用名等相关信息
     */
    private void showAppHeader() {
        // When the package could not be looked up, a built-in drawable is used, and appLabel may
        // then be null as well.
        appIcon.setImageDrawable(appInfo != null ? appInfo
                .loadIcon(packageManager) : getResources().getDrawable(
                R.drawable.file));
        appName.setText(appLabel);
    }

    private void loadMemoryInBackground() {
        // Memory is read only for enabled packages. Any exception from the read shows the
        // not-running view instead.
        if (DeviceUtils.isPackageEnabled(this, packageName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadRunningMemory();
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                memoryTextsView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText
                                        .setText(R.string.realtime_app_notruning);
                                if (waveView != null) {
                                    waveView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                }
            }).start();
        }
    }

    private void openApp() {
        // Tries the package's launch intent in a new task. If the name is empty, no launch intent
        // exists or starting it throws, MainActivity opens instead.
        boolean isOpen = false;
        if (!TextUtils.isEmpty(packageName)) {
            Intent launchIntent = DeviceUtils.getLaunchIntent(this, packageName);
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launchIntent);
                    isOpen = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!isOpen) {
            Intent launcherIntent = new Intent(this, MainActivity.class);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launcherIntent);
        }
    }

    /**
     * 查询应用安装包大小
     */
    public void queryPackageSize(String pkgName) {
        // The size arrives later in PackageSizeObserver, not as a return value. Above SDK 16,
        // getMethod is used, which also finds public methods inherited from superclasses;
        // otherwise getDeclaredMethod searches only the runtime class. If reflection fails, the
        // last known packageSize is shown, or 0.00 MB.
        if (pkgName != null) {
            PackageManager pm = getPackageManager();
            try {
                // 使用放射机制得到PackageManager类的隐藏函数getPackageSizeInfo
                @SuppressWarnings("rawtypes")
                Method method;
                if (DeviceUtils.getSdkVersion() > 16) {
                    method = pm.getClass().getMethod("getPackageSizeInfo",
                            String.class, IPackageStatsObserver.class);
                    method.invoke(pm, pkgName, new PackageSizeObserver());
                } else {
                    method = pm.getClass().getDeclaredMethod(
                            "getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
                    method.invoke(pm, pkgName, new PackageSizeObserver());
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (packageSize > 0) {
                            String[] romData = formatMemory(packageSize);
                            romValue.setText(romData[0]);
                            romUnit.setText(romData[1]);
                        } else {
                            romValue.setText("0.00");
                            romUnit.setText("MB");
                        }
                    }
                });
            }
        }
    }

    @SuppressWarnings("rawtypes")
    class PackageSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(final PackageStats pStats,
                                        boolean succeeded) {
            if (!TextUtils.isEmpty(pStats.packageName)) {
                packageSize = 0;
                if (succeeded) {
                    packageSize = pStats.cacheSize + pStats.codeSize
                            + pStats.dataSize;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (packageSize > 0) {
                            String[] romData = formatMemory(packageSize);
                            romValue.setText(romData[0]);
                            romUnit.setText(romData[1]);
                        } else {
                            romValue.setText("0.00");
                            romUnit.setText("MB");
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends an empty message on every tick; the handler does the formatting on its own thread.
     */
    class RefreshTask extends TimerTask {
        Handler handler;

        public RefreshTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (this.handler != null) {
                this.handler.sendMessage(handler.obtainMessage());
            }
        }
    }

    /**
     * Cancels the timer and its task and drops uiHandler. Each step is guarded, so calling it more
     * than once is harmless.
     */
    public void stopRefresh() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (uiHandler != null) {
            uiHandler = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    public void loadAd() {
        // Loading is skipped when the container belongs to a dead activity. The container is shown
        // only after an ad loads; start and failure change nothing.
        if (!DeviceUtils.isViewInDeadActivity(adContainer)) {
            RealtimeAdLoader.loadNativeAds(adContainer, new AdRequest.Listener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_go_up:
                finish();

                break;

            case R.id.realtime_open_btn:
                openApp();
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realtime);
        appContext = getApplicationContext();
        intent = getIntent();
        // Without an intent the screen finishes at once and no view is set up.
        if (intent == null) {
            finish();
        } else {
            initViews();
            initTitleBar();
            loadAd();
            packageName = intent.getStringExtra("realtime_pkgname");
            packageManager = getPackageManager();
            // Lookup failures are ignored; appInfo and appLabel stay null and showAppHeader falls
            // back to the default icon.
            try {
                appInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                appLabel = appInfo.loadLabel(packageManager);
                packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }
            try {
                // The size query runs on the UI thread here; only its observer callback comes
                // later. Memory is read in onResume, not here.
                queryPackageSize(packageName);
            } catch (Exception e) {
            }
            showAppHeader();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the wave view and drops the reference, so the null checks elsewhere skip it
        // from now on.
        if (detailView != null && waveView != null) {
            detailView.removeView(waveView);
            if (waveView != null) {
                waveView = null;
            }
        }

        // Pending messages are removed before the handler is dropped; stopRefresh then cancels the
        // timer that sends them.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }


        stopRefresh();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(newIntent);
        intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("realtime_pkgname");
            packageManager = getPackageManager();
            // The new package is looked up afresh: no reading, icon or name of the previous one
            // stays.
            memoryUsage = 0;
            appInfo = null;
            appLabel = null;
            try {
                appInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                appLabel = appInfo.loadLabel(packageManager);
                packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
            }
            initTitleBar();
            // Unlike in onCreate, the size query runs on its own thread here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        queryPackageSize(packageName);
                    } catch (Exception e) {
                    }
                }
            }).start();
            showAppHeader();
            // memoryUsage was reset above, so this takes a fresh reading for the new package.
            loadMemoryInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the front. Once a positive reading exists, no new one
        // is taken and the timer keeps jittering the earlier value.
        loadMemoryInBackground();
    }
}
