/*
 * Dialog-style reminder that names the Wi-Fi network just joined, highlights that name in its
 * title and offers a network check. The name arrives in the intent extras built by
 * createArguments. Each bind, on creation or on a new intent, also records the name through
 * DetectTimeRecords. A receiver is registered in onCreate and removed in onDestroy, so
 * sendCloseBroadcast can close the dialog from elsewhere, as the scheduler does when Wi-Fi drops.
 * Back presses and outside touches are ignored.
 */
package com.xy.superbooster.ui.detect.reminder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.superbooster.R;
import com.xy.superbooster.service.ActionReceiver;
import com.xy.superbooster.ui.SplashActivity;
import com.xy.superbooster.ui.detect.DetectActivity;
import com.xy.superbooster.ui.detect.DetectTimeRecords;
import com.xy.superbooster.ui.external.BaseExternalActivity;
import com.xy.superbooster.util.TextHighlighter;

public class WifiReminderActivity extends BaseExternalActivity implements View.OnClickListener {

    TextView wifiNameView;
    ImageView closeButton;
    Button detectButton;

    /**
     * Action string unique to this class, shared by the registered receiver and
     * sendCloseBroadcast.
     */
    private static final String closeAction = WifiReminderActivity.class.getName() + "_ACTION_CLOSE";
    private final ActionReceiver closeReceiver = new ActionReceiver(new ActionReceiver.ActionListener() {
        @Override
        public void onAction(Context context, String action, Bundle args) {
            finish();
        }
    });

    /**
     * The key written here must match the one bindWifiName reads back.
     */
    public static Bundle createArguments(String wifiName) {
        Bundle params = new Bundle();
        params.putString("WIFI_NAME", wifiName);
        return params;
    }

    /**
     * Expects extras built by createArguments; the recorded name is the same key that
     * WifiReminderScheduler passes to DetectTimeRecords.getRecordedTime.
     */
    private void bindWifiName(Bundle params) {
        String wifiName = params.getString("WIFI_NAME");
        DetectTimeRecords.recordDetect(wifiName);
        String title = getString(R.string.wifi_reminder_title, wifiName);
        int color = Color.parseColor("#ff7200");
        // Colors only the network name inside the formatted title, leaving the rest of the text
        // unchanged.
        CharSequence highlightTitle = TextHighlighter.highlight(wifiName, title, color, false);
        wifiNameView.setText(highlightTitle);
    }

    public static void sendCloseBroadcast() {
        ActionReceiver.sendBroadcast(closeAction);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_reminder_close:
                finish();
                break;
            case R.id.detect:
                Intent detect = new Intent(this, DetectActivity.class);
                // startActivities puts the last intent on top, so DetectActivity opens above
                // SplashActivity and leaving it returns to the splash screen.
                Intent launcher = new Intent(this, SplashActivity.class);

                startActivities(new Intent[]{launcher, detect});
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_reminder);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(false);

        // Registered before the views are bound so a close broadcast sent while the dialog is up
        // finishes it; onDestroy removes it again.
        closeReceiver.register(new String[]{closeAction});

        wifiNameView = findViewById(R.id.wifi_name);
        closeButton = findViewById(R.id.wifi_reminder_close);
        detectButton = findViewById(R.id.detect);
        closeButton.setOnClickListener(this);
        detectButton.setOnClickListener(this);
        bindWifiName(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        closeReceiver.unregister();
        super.onDestroy();
    }

    /**
     * When a new intent reaches this live instance, the title switches to the new network and that
     * name is recorded as well.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindWifiName(intent.getExtras());
    }

}
