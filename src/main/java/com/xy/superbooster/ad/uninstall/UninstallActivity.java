/*
 * Shows a dialog-style window after an app is removed, with the space that app used. The byte
 * count comes from the int extra "pkgsize", both at creation and on every new intent. formatSize
 * turns it into KB, MB or GB text, and a count of zero or less hides the text. Back presses and
 * outside touches are ignored. Only the close button, or the main button that opens the splash
 * screen with DetectActivity on top, closes it.
 */
package com.xy.superbooster.ad.uninstall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.SplashActivity;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.external.BaseExternalActivity;
import com.xy.superbooster.util.Logger;

import java.math.BigDecimal;

/**
 * 应用卸载后的提示弹窗，显示卸载应用的大小，
 * 点击按钮后打开DetectActivity
 */
public class UninstallActivity extends BaseExternalActivity implements View.OnClickListener {

    /* 标题图标size */
    private TextView sizeText;
    /* 卸载应用大小 */
    private int packageSize;
    /* 关闭 */
    private ImageView closeButton;
    /* 立即卸载 */
    private Button uninstallButton;
    /* 广告容器布局 */
    private LinearLayout adContainer;

    /**
     * Picks the unit from whole kilobytes: under 1000 KB stays KB, 1024000 KB or more becomes GB,
     * and the range between becomes MB, each rounded half up to two places. Example: 5242880 bytes
     * is 5120 KB, so the MB branch computes 5120 / 1024 and returns "5.0" plus the MB unit. A
     * double is printed without padding to two decimals.
     */
    private String formatSize(long size) {
        BigDecimal sizeInKb = new BigDecimal(size / 1024f);
        String returnString;
        if (size / 1024 < 1000) {
            returnString = String.valueOf(sizeInKb.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) +
                    getResources().getString(R.string.unit_kb);
        } else if (size / 1024 >= 1024000) {
            double currentSize = sizeInKb.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            currentSize = currentSize / (1024 * 1024);
            BigDecimal convertedSize = new BigDecimal(currentSize);
            returnString = String.valueOf(convertedSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) +
                    getResources().getString(R.string.unit_gb);
        } else {
            double currentSize = sizeInKb.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            currentSize = currentSize / 1024;
            BigDecimal convertedSize = new BigDecimal(currentSize);
            returnString = String.valueOf(convertedSize.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) +
                    getResources().getString(R.string.unit_mb);
        }
        return returnString;
    }

    private void readPackageSize(Intent intent) {
        // getExtras must not be null here. A missing key reads as 0, which refreshSizeText turns
        // into a hidden label.
        packageSize = intent.getExtras().getInt("pkgsize", 0);
    }

    /**
     * 刷新大小显示
     */
    private void refreshSizeText() {
        if (packageSize > 0) {
            sizeText.setText(formatSize(packageSize));
            sizeText.setVisibility(View.VISIBLE);
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        closeButton = findViewById(R.id.fb_close);
        closeButton.setOnClickListener(this);
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.icon_uninstall_reminder_close));
        DrawableCompat.setTint(drawable, Color.parseColor("#b2b2b2"));
        closeButton.setImageDrawable(drawable);
        sizeText = findViewById(R.id.uninstall_size);
        // Called only after sizeText has been found, because refreshSizeText writes to it.
        refreshSizeText();
        uninstallButton = findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_close:
                finish();
                break;
            case R.id.uninstall_btn:
                Intent detectIntent = new Intent(this, DetectActivity.class);
                Intent splashIntent = new Intent(this, SplashActivity.class);
                // Starts both at once, giving a back stack with DetectActivity shown and the
                // splash screen beneath it.
                startActivities(new Intent[]{splashIntent, detectIntent});
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The size is read before the layout is set, so initViews can show it straight away.
        readPackageSize(getIntent());
        Logger.log("uninstall onCreate packageSize: " + packageSize);
        setContentView(R.layout.uninstall);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
        adContainer = findViewById(R.id.ad_container);
        // 点击窗口外部不能关闭
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance gets a new intent, the new size replaces the old one and the
        // label is refreshed in place.
        readPackageSize(intent);
        Logger.log("uninstall onNewIntent packageSize: " + packageSize);
        refreshSizeText();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
