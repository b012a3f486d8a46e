/*
 * Screen that lists whitelist entries through WhiteListAdapter and shows an empty-state text when
 * there are none. A button on it opens WhiteListAdd. A new adapter is set on every resume,
 * including the return from WhiteListAdd. An ad slot is filled once in onCreate from Baidu and
 * AdMob sources, with FamilyAdShower as the fallback.
 */
package com.xy.superbooster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.library.ad.core.AdRequest;
import com.library.ad.core.AdManager;
import com.library.ad.core.AdSource;
import com.xy.superbooster.BaseActivity;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.admob.AdmobBannerAd;
import com.xy.superbooster.ad.admob.AdMobBannerAdView;
import com.xy.superbooster.ad.baidu.BaiduNativeAdLoader;
import com.xy.superbooster.ad.baidu.BaiduBannerNativeAdView;
import com.xy.superbooster.ad.facebook.FacebookAdBuilder;
import com.xy.superbooster.ad.facebook.FacebookBannerAdView;
import com.xy.superbooster.ad.myad.FamilyAdShower;
import com.xy.superbooster.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class WhiteList extends BaseActivity {

    private ListView whiteListView;
    private ListAdapter adapter;
    private LinearLayout adContainer;

    public void loadAds() {
        // Runs only when the slot is empty and DeviceUtils does not report the activity as dead,
        // so repeated calls do not add a second ad.
        if (adContainer.getChildCount() <= 0 && !DeviceUtils.isViewInDeadActivity(adContainer)) {
            // The Facebook source is configured but not added to the ad list
            new FacebookAdBuilder("YOUR_FACEBOOK_PLACEMENT_ID_WHITE_LIST")
                    .setViewClass(FacebookBannerAdView.class)
                    .setPriority(3)
                    .setCacheTime(3600 * 1000L)
                    .setTimeout(6 * 1000L);
            // The cache time is one hour (3600 * 1000 ms) and the timeout is six seconds (6 * 1000
            // ms). Baidu gets priority 2 and AdMob gets priority 1.
            AdSource baiduAd = new BaiduNativeAdLoader("YOUR_BAIDU_AD_ID_WHITE_LIST")
                    .setViewClass(BaiduBannerNativeAdView.class)
                    .setCacheTime(3600 * 1000L)
                    .setTimeout(6 * 1000L)
                    .setPriority(2);
            // The AdMob banner is full width and 100 tall, smaller than the 320 used on the
            // settings screen.
            AdSource admobAd = new AdmobBannerAd("YOUR_ADMOB_AD_UNIT_ID_WHITE_LIST")
                    .setAdSize(new AdSize(AdSize.FULL_WIDTH, 100))
                    .setViewClass(AdMobBannerAdView.class)
                    .setCacheTime(3600 * 1000L)
                    .setTimeout(6 * 1000L)
                    .setPriority(1);
            // Only the Baidu and AdMob sources are requested, in that order.
            List<AdSource> adList = new ArrayList<>();
            adList.add(baiduAd);
            adList.add(admobAd);
            AdManager.request(adList)
                    .setContainer(adContainer)
                    .setListener(new AdRequest.Listener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoaded() {
                        }

                        @Override
                        public void onFailed() {
                            // On failure, the same container shows a FamilyAdShower ad instead.
                            FamilyAdShower.show(adContainer);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.white_list);
        ((TextView) findViewById(R.id.activity_name)).setText(R.string.white_list_title);
        (findViewById(R.id.ic_go_up)).setVisibility(View.VISIBLE);
        // adContainer must be assigned before loadAds, which reads it right away.
        adContainer = findViewById(R.id.ad_container);
        loadAds();
        whiteListView = findViewById(R.id.white_list);
        TextView emptyView = findViewById(R.id.empty_list_view);
        // The ListView shows emptyView in place of the list while the adapter has no items.
        whiteListView.setEmptyView(emptyView);
        findViewById(R.id.addwhite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(getApplicationContext(), WhiteListAdd.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built here rather than in onCreate, so each return to this screen gets a freshly created
        // adapter. whiteListView is already bound at this point because onCreate runs before
        // onResume.
        adapter = new WhiteListAdapter(getApplicationContext());
        whiteListView.setAdapter(adapter);
    }
}
