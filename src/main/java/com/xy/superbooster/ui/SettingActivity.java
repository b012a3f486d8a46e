/*
 * Settings screen with five on/off options: real-time, uninstall reminder, weather floating
 * window, Wi-Fi reminder and boost reminder. Each option has a row, a switch and a hint text. A
 * row click toggles its switch, and each switch's change listener writes the value to Preferences
 * and sets the hint to open or close. On every resume the switches are brought back in line with
 * the stored values. On destroy, a changed and enabled uninstall reminder starts an uninstall
 * scan, and an ad slot is filled from a Baidu native source and an AdMob banner source.
 */
package com.xy.superbooster.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daps.weather.floatdisplay.FloatDisplayController;
import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdSource;
import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.SuperBoosterApplication;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.baidu.SettingBaiduNativeView;
import com.xy.superbooster.ad.facebook.FacebookAdBuilder;
import com.xy.superbooster.ad.facebook.FacebookNativeAdViewRealtime;
import com.xy.superbooster.ad.myad.FamilyAdShower;
import com.xy.superbooster.ui.materialanimatedswitch.MaterialAnimatedSwitch;
import com.xy.superbooster.ui.materialanimatedswitch.MaterialAnimatedSwitchState;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
    private TextView realtimeHint;
    private MaterialAnimatedSwitch realtimeSwitch;
    private TextView uninstallHint;
    private MaterialAnimatedSwitch uninstallSwitch;
    private TextView weatherHint;
    private MaterialAnimatedSwitch weatherSwitch;
    private TextView wifiHint;
    private MaterialAnimatedSwitch wifiSwitch;
    private TextView boostHint;
    private MaterialAnimatedSwitch boostSwitch;
    /**
     * Set by the uninstall switch listener on any change, even one that is later switched back.
     * onDestroy reads it to decide whether to start a scan.
     */
    private boolean uninstallChanged;
    /**
     * The ad slot; it is assigned in onCreate after initViews and must be set before loadAds runs.
     */
    private LinearLayout adContainer;

    /**
     * Shared by the five option rows: it maps the clicked row id to that row's switch and calls
     * toggle on it. Any other id matches no case, and nothing happens.
     */
    private final View.OnClickListener layoutClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.setting_layout_realtime:
                            realtimeSwitch.toggle();
                            break;
                        case R.id.setting_layout_uninstall_reminder:
                            uninstallSwitch.toggle();
                            break;
                        case R.id.setting_layout_wifi_reminder:
                            wifiSwitch.toggle();
                            break;
                        case R.id.setting_layout_boost_reminder:
                            boostSwitch.toggle();
                            break;
                        case R.id.setting_layout_weather:
                            weatherSwitch.toggle();
                            break;
                    }
                }
            };

    /**
     * Attached only to the white_list view; it opens the WhiteList activity.
     */
    private final View.OnClickListener whiteListClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.white_list:
                            startActivity(new Intent(SettingActivity.this, WhiteList.class));
                            break;
                    }
                }
            };

    /**
     * Syncs each switch and hint with Preferences and is called from onResume. For each option the
     * hint text is set right away. The switch is changed only when its current state disagrees
     * with the stored value, through a Runnable posted to the switch, so setStateDirectly runs
     * later on the UI thread rather than inside onResume.
     */
    private void updateSwitchStates() {
        // The real-time and uninstall reminder values are read with this activity as context; the
        // other three options are read without one.
        if (Preferences.isRealTime(this)) {
            realtimeHint.setText(R.string.setting_open);
            if (!realtimeSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                realtimeSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        realtimeSwitch.setStateDirectly(MaterialAnimatedSwitchState.PRESS);
                    }
                });
            }
        } else {
            realtimeHint.setText(R.string.setting_close);
            // In the off branch, only a switch currently in PRESS needs to move to RELEASE; a
            // switch already released is left alone.
            if (realtimeSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                realtimeSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        realtimeSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.RELEASE);
                    }
                });
            }
        }

        if (Preferences.isUninstallReminder(this)) {
            uninstallHint.setText(R.string.setting_open);
            if (!uninstallSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                uninstallSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        uninstallSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.PRESS);
                    }
                });
            }
        } else {
            uninstallHint.setText(R.string.setting_close);
            if (uninstallSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                uninstallSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        uninstallSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.RELEASE);
                    }
                });
            }
        }

        // This is the same flag that the weather switch listener stores and also passes to
        // FloatDisplayController.
        if (Preferences.isWeatherFloating()) {
            weatherHint.setText(R.string.setting_open);
            if (!weatherSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                weatherSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.PRESS);
                    }
                });
            }
        } else {
            weatherHint.setText(R.string.setting_close);
            if (weatherSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                weatherSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        weatherSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.RELEASE);
                    }
                });
            }
        }
        if (Preferences.isWifiReminder()) {
            wifiHint.setText(R.string.setting_open);
            if (!wifiSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                wifiSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.PRESS);
                    }
                });
            }
        } else {
            wifiHint.setText(R.string.setting_close);
            if (wifiSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                wifiSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        wifiSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.RELEASE);
                    }
                });
            }
        }
        if (Preferences.isBoostReminder()) {
            boostHint.setText(R.string.setting_open);
            if (!boostSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                boostSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        boostSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.PRESS);
                    }
                });
            }
        } else {
            boostHint.setText(R.string.setting_close);
            if (boostSwitch
                    .getCurrentState()
                    .equals(MaterialAnimatedSwitchState.PRESS)) {
                boostSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        boostSwitch.setStateDirectly(
                                MaterialAnimatedSwitchState.RELEASE);
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Binds the title bar, the white-list entry and the five option rows. It is called from
     * onCreate after setContentView, because every findViewById here needs the inflated layout.
     */
    protected void initViews() {
        ((TextView) findViewById(R.id.activity_name)).setText(
                R.string.menu_settings);
        (findViewById(R.id.ic_go_up)).setVisibility(View.VISIBLE);
        findViewById(R.id.white_list).setOnClickListener(whiteListClickListener);
        realtimeHint = findViewById(R.id.setting_realtime_hit);
        realtimeSwitch = findViewById(R.id.setting_realtime_switch);
        // Saves the new real-time value, then shows the matching hint; the same pattern repeats
        // for the other four switches below.
        realtimeSwitch.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                Preferences.setRealTime(SettingActivity.this, isChecked);
                if (isChecked) {
                    realtimeHint.setText(R.string.setting_open);
                } else {
                    realtimeHint.setText(R.string.setting_close);
                }
            }
        });
        findViewById(R.id.setting_layout_realtime).setOnClickListener(layoutClickListener);
        // Cleared before the listener is attached, so each new activity instance starts with no
        // recorded uninstall change.
        uninstallChanged = false;
        uninstallHint = findViewById(R.id.setting_uninstall_reminder_hit);
        uninstallSwitch = findViewById(R.id.setting_uninstall_reminder_switch);
        uninstallSwitch.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Marks the change before saving, so onDestroy knows this option was touched
                // during this visit.
                uninstallChanged = true;
                Preferences.setUninstallReminder(SettingActivity.this, isChecked);
                if (isChecked) {
                    uninstallHint.setText(R.string.setting_open);
                } else {
                    uninstallHint.setText(R.string.setting_close);
                }
            }
        });
        findViewById(R.id.setting_layout_uninstall_reminder).setOnClickListener(layoutClickListener);
        weatherHint = findViewById(R.id.setting_weather_hit);
        weatherSwitch = findViewById(R.id.setting_weather_switch);
        weatherSwitch.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Besides the preference, the weather option passes the same flag to
                // FloatDisplayController, using the application instance as context.
                Preferences.setWeatherFloating(isChecked);
                FloatDisplayController.setFloatSerachWindowIsShow(SuperBoosterApplication.getInstance(), isChecked);
                if (isChecked) {
                    weatherHint.setText(R.string.setting_open);
                } else {
                    weatherHint.setText(R.string.setting_close);
                }
            }
        });
        findViewById(R.id.setting_layout_weather).setOnClickListener(layoutClickListener);
        wifiHint = findViewById(R.id.setting_wifi_reminder_hit);
        wifiSwitch = findViewById(R.id.setting_wifi_reminder_switch);
        wifiSwitch.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The Wi-Fi and boost reminders are stored without a context, unlike the real-time
                // and uninstall options.
                Preferences.setWifiReminder(isChecked);
                if (isChecked) {
                    wifiHint.setText(R.string.setting_open);
                } else {
                    wifiHint.setText(R.string.setting_close);
                }
            }
        });
        findViewById(R.id.setting_layout_wifi_reminder).setOnClickListener(layoutClickListener);

        boostHint = findViewById(R.id.setting_boost_reminder_hit);
        boostSwitch = findViewById(R.id.setting_boost_reminder_switch);
        boostSwitch.setOnCheckedChangeListener(new MaterialAnimatedSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                Preferences.setBoostReminder(isChecked);
                if (isChecked) {
                    boostHint.setText(R.string.setting_open);
                } else {
                    boostHint.setText(R.string.setting_close);
                }
            }
        });
        findViewById(R.id.setting_layout_boost_reminder).setOnClickListener(layoutClickListener);

    }

    /**
     * Fills the ad slot once. Nothing happens if the container already has a child or if
     * DeviceUtils reports its activity as dead, so repeated calls do not stack ads.
     */
    public void loadAds() {
        if (adContainer.getChildCount() <= 0) {
            if (!DeviceUtils.isViewInDeadActivity(adContainer)) {
                // The Facebook source is configured but not added to the ad list
                new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_SETTING")
                        .setViewClass(FacebookNativeAdViewRealtime.class)
                        .setPriority(3)
                        .setCacheTime(3600 * 1000L)
                        .setTimeout(6 * 1000L);
                // Both requested sources keep a loaded ad for 3600 * 1000 ms, which is one hour,
                // and give up after 6 * 1000 ms, which is six seconds. Baidu gets priority 2 and
                // AdMob gets priority 1.
                AdSource baiduAd = new BaiduNativeAdLoader("YOUR_BAIDU_AD_ID_SETTING")
                        .setViewClass(SettingBaiduNativeView.class)
                        .setCacheTime(3600 * 1000L)
                        .setTimeout(6 * 1000L)
                        .setPriority(2);
                // The AdMob banner spans the full width with a height of 320.
                AdSource admobAd = new AdmobBannerAd("YOUR_ADMOB_AD_UNIT_ID_SETTING")
                        .setAdSize(new AdSize(AdSize.FULL_WIDTH, 320))
                        .setViewClass(AdMobBannerAdView.class)
                        .setCacheTime(3600 * 1000L)
                        .setTimeout(6 * 1000L)
                        .setPriority(1);
                // Only the Baidu and AdMob sources go into the request, in that order.
                List<AdSource> adList = new ArrayList<>();
                adList.add(baiduAd);
                adList.add(admobAd);
                // The request gets the source list, adContainer as its target container and the
                // listener below; show starts it.
                AdManager.request(adList)
                        .setContainer(adContainer)
                        .setListener(new AdRequest.Listener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoaded() {
                                // The container is switched to VISIBLE once an ad has loaded.
                                adContainer.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailed() {
                                // When no source delivers an ad, FamilyAdShower fills the same
                                // container instead.
                                FamilyAdShower.show(adContainer);
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, as Android requires. The screen is
        // also fixed to portrait here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting_activity);
        // initViews needs the layout set just above. adContainer is looked up afterwards and must
        // exist before loadAds reads it.
        initViews();
        adContainer = findViewById(R.id.ad_container);
        loadAds();
    }

    @Override
    protected void onDestroy() {
        // Reads the stored value rather than the switch, through the application instance. For
        // example, if the option was turned off and then on again during this visit,
        // uninstallChanged is true and the value is enabled, so a scan starts. If it was turned on
        // and then off, no scan starts.
        boolean enabled = Preferences.isUninstallReminder(SuperBoosterApplication.getInstance());
        if (uninstallChanged && enabled) {
            SuperBoosterApplication.getInstance().startUninstallScan();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the switches reflect Preferences even if the
        // stored values changed while this screen was away.
        updateSwitchStates();
    }
}
