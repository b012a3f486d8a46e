/*
 * Shows a dialog-style window for one installed app, whose package arrives in the
 * "realtime_pkgname" extra, and fills in that app's icon and label. The window spans the screen
 * width and wraps its height. It ignores outside touches and the back key, so only its two buttons
 * close it. The close button simply finishes the window. The detail button rebuilds the task as
 * the splash screen with RealtimeActivity on top, passes the same package name along, and then
 * finishes.
 */
package com.xy.superbooster.ad.realtime;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.ui.SplashActivity;
import com.xy.superbooster.ui.external.BaseExternalActivity;

/**
 * 漏洞实时防护
 *
 */

public class RealtimeProtectionActivity extends BaseExternalActivity implements View.OnClickListener {

    private Intent intent;
    private ImageView appIcon;
    private TextView appName;
    ImageView closeButton;
    Button detailButton;

    /**
     * Read once in onCreate, then used both for the icon and label and for the extra sent to
     * RealtimeActivity.
     */
    private String mPkgName;

    /**
     * 显示应用信息，包括图标和名字
     */
    private void setApplicationInfo(String pkgName) {
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package is not installed, the lookup throws and applicationInfo stays null, so
        // the icon and name keep whatever the layout shows.
        if (applicationInfo != null) {
            appIcon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
            appName.setText(packageManager.getApplicationLabel(applicationInfo));
        }
    }

    /**
     * 在新任务中依次打开启动页和实时防护详情页
     */
    private void openRealtimeDetail() {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK on the first intent clears the existing task. The back stack
        // then becomes splash with the detail screen shown above it.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent detailIntent = new Intent(this, RealtimeActivity.class);
        detailIntent.putExtra("realtime_pkgname", mPkgName);

        try {
            // A failure to start either activity is only logged, and onClick still finishes this
            // window afterwards.
            startActivities(new Intent[]{splashIntent, detailIntent});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baike_detail_btn:
                openRealtimeDetail();
                finish();
                break;
            case R.id.realtime_close:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        mPkgName = intent.getStringExtra("realtime_pkgname");
        setContentView(R.layout.activity_realtime_protection);
        // Called after setContentView so the window is full width but only as tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFinishOnTouchOutside(false);
        appIcon = findViewById(R.id.baike_app_logo);
        appName = findViewById(R.id.baike_app_name);
        closeButton = findViewById(R.id.realtime_close);
        detailButton = findViewById(R.id.baike_detail_btn);
        closeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        setApplicationInfo(mPkgName);
    }

}
