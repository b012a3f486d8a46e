/*
 * Activity where the user picks apps to add to the whitelist. It hosts a WhiteAddAdapter list and
 * keeps the Add label in step with the number of checked apps through onSelectionChanged. Tapping
 * Add saves the selection and finishes the activity. A Baidu or AdMob banner is requested into the
 * ad container, and FamilyAdShower fills the container when that request fails.
 */
package com.xy.superbooster.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdSource;
import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.baidu.BaiduBannerNativeAdView;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.facebook.FacebookAdBuilder;
import com.xy.superbooster.ad.facebook.FacebookBannerAdView;
import com.xy.superbooster.ad.myad.FamilyAdShower;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdd extends BaseActivity implements WhiteAddAdapter.SelectionListener {
    private ListView listView;
    private WhiteAddAdapter adapter;
    private TextView addText;
    private LinearLayout adContainer;

    @Override
    public void onSelectionChanged() {
        // getSelectedApps returns null when there are no candidates, hence the null check. Three
        // checked apps give the add text followed by " (3)".
        if (adapter.getSelectedApps() != null && adapter.getSelectedApps().size() > 0) {
            addText.setText(getString(R.string.add)
                    + " (" + adapter.getSelectedApps().size() + ")");
        } else {
            addText.setText(getString(R.string.add)+ " (0)");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.white_add_list);

        TextView title = findViewById(R.id.activity_name);
        title.setText(R.string.add_white_list);
        findViewById(R.id.ic_go_up).setVisibility(View.VISIBLE);

        adContainer = findViewById(R.id.ad_container);
        // Runs before the list is built; its only dependency is adContainer, found just above.
        loadAds();

        listView = findViewById(R.id.listview);
        adapter = new WhiteAddAdapter(this, this);
        listView.setAdapter(adapter);
        TextView emptyTextView = findViewById(R.id.empty_list_view);
        // This text is shown while the adapter has no candidate apps.
        listView.setEmptyView(emptyTextView);

        addText = findViewById(R.id.addtext);
        LinearLayout addBtn = findViewById(R.id.addbtn);
        // New AppItems start unselected, so right after the build this always shows " (0)".
        if (adapter.getSelectedApps() != null && adapter.getSelectedApps().size() > 0) {
            addText.setText(getString(R.string.add)
                    + " (" + adapter.getSelectedApps().size() + ")");
        } else {
            addText.setText(getString(R.string.add)+ " (0)");
        }

        addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves every listed app's checked state before leaving.
                adapter.saveSelection();
                finish();
            }
        });
    }

    public void loadAds() {
        // Same guard as AdLoader.loadBanner: no second banner while one is already in the
        // container, and no request for a dead activity.
        if(adContainer.getChildCount() > 0
                || DeviceUtils.isViewInDeadActivity(adContainer)) return;

        // Built but not added to the request list
        new FacebookAdBuilder("FACEBOOK_PLACEMENT_ID")
                .setViewClass(FacebookBannerAdView.class)
                .setPriority(3).setCacheTime(3600000L).setTimeout(6000L);

        AdSource baiduAd = new BaiduNativeAdLoader("BAIDU_WHITELIST_AD_ID")
                .setViewClass(BaiduBannerNativeAdView.class)
                .setCacheTime(3600000L).setTimeout(6000L).setPriority(2);

        // Full width; the height is 100 dp.
        AdSource googleAd = new AdmobBannerAd("ADMOB_WHITELIST_BANNER_UNIT_ID")
                .setAdSize(new AdSize(AdSize.FULL_WIDTH, 100))
                .setViewClass(AdMobBannerAdView.class)
                .setCacheTime(3600000L).setTimeout(6000L).setPriority(1);

        List<AdSource> loaderList = new ArrayList<AdSource>();
        loaderList.add(baiduAd);
        loaderList.add(googleAd);

        // On failure, FamilyAdShower fills the same container; the loaded and shown callbacks need
        // no action here.
        AdManager.request(loaderList)
                .setContainer(adContainer)
                .setListener(new AdRequest.Listener() {
                    @Override
                    public void onLoaded() {
                    }

                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onFailed() {
                        FamilyAdShower.show(adContainer);
                    }
                })
                .show();
    }
}
