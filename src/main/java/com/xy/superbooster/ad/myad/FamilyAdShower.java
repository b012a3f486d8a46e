/*
 * Requests a family app promotion into a container, using FamilyAdLoader to pick the app and
 * ResultFamilyAdView to render it.
 */
package com.xy.superbooster.ad.myad;

import android.view.ViewGroup;

import com.library.ad.core.AdManager;
import com.xy.superbooster.util.DeviceUtils;

public class FamilyAdShower {

    public static void show(ViewGroup container) {
        // Skips the request when the container belongs to an activity that DeviceUtils reports as
        // dead.
        if (!DeviceUtils.isViewInDeadActivity(container)) {
            AdManager.request(new FamilyAdLoader().setViewClass(ResultFamilyAdView.class)).setContainer(container).show();
        }
    }

}
