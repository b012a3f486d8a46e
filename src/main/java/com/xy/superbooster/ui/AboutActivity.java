/*
 * Shows the about screen: the header is titled from menu_about, the go-up icon is made visible,
 * and the version text receives the app's versionName read from the package manager.
 */
package com.xy.superbooster.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;

public class AboutActivity extends BaseActivity {

    private PackageInfo packageInfo = null;
    private String versionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        TextView titleText = findViewById(R.id.activity_name);
        titleText.setText(R.string.menu_about);
        View goUpButton = findViewById(R.id.ic_go_up);
        goUpButton.setVisibility(View.VISIBLE);
        
		TextView versionText = findViewById(R.id.versiontext);
		// Any failure of the package lookup is swallowed, so versionName keeps its field
		// initializer and that is what the text view receives.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		versionText.setText(versionName);
    }
}
