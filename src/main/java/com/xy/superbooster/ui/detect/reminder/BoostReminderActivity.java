/*
 * Shows a dialog-style reminder with icons of running apps from RunningAppsCache, and offers to
 * boost them or close. On creation it closes itself when fewer than four apps are cached.
 * Otherwise it styles both buttons, stores the reminder time in Preferences and fills the grid
 * with the first maxDisplayCount apps. Back presses and outside touches are ignored, so only the
 * two buttons end it.
 */
package com.xy.superbooster.ui.detect.reminder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.AppItem;
import com.xy.superbooster.ui.SplashActivity;
import com.xy.superbooster.ui.detect.AnimatorBinder;
import com.xy.superbooster.ui.external.BaseExternalActivity;
import com.xy.superbooster.ui.process.RunningAppsCache;
import com.xy.superbooster.util.CustomGridView;
import com.xy.superbooster.util.DeviceUtils;
import com.xy.superbooster.util.Preferences;

import java.util.ArrayList;

public class BoostReminderActivity extends BaseExternalActivity implements View.OnClickListener {

    /**
     * Number of icons taken from the cached list; the subList call at the end of onCreate needs at
     * least this many items, and the size check ensures that only while this stays at 4 or below.
     */
    public static int maxDisplayCount = 4;

    CustomGridView gridView;
    ImageView closeButton;
    TextView boostButton;

    /**
     * Left empty so the back key cannot dismiss the reminder.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.boost_now:
                // Boosting opens SplashActivity and then closes this reminder.
                Intent launcher = new Intent(this, SplashActivity.class);
                startActivity(launcher);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_boost_reminder);
        // Full width but only as tall as its content, so the window shows as a panel rather than
        // filling the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);
        ArrayList<AppItem> items = RunningAppsCache.getInstance().getApps();
        // Closing here also keeps the later subList(0, 4) valid; a list of three apps would make
        // that end index out of range.
        if (items.size() < 4) {
            //检测到的程序过少
            finish();
            return;
        }
        boostButton = findViewById(R.id.boost_now);
        closeButton = findViewById(R.id.close);
        gridView = findViewById(R.id.grid_view);

        closeButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.close);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.parseColor("#a4e2cc"));
        closeButton.setImageDrawable(drawable);

        int radius = DeviceUtils.dpToPx(6.0F);
        Drawable bg = AnimatorBinder.createRoundBackground(Color.parseColor("#ffffff"), radius);
        AnimatorBinder.setBackground(boostButton, bg);

        // Stored only after the too-few-apps exit, so the time marks a reminder that was actually
        // shown.
        Preferences.setBoostReminderTime();

        ReminderAppAdapter adapter = new ReminderAppAdapter(this);
        gridView.setAdapter(adapter);
        // The sub-list is a view backed by the cached list, not a separate copy.
        adapter.setItems(items.subList(0, maxDisplayCount));
    }
}
