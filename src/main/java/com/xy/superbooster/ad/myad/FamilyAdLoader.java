/*
 * Picks which of the family app promotions to show, returning an index into
 * ResultFamilyAdView.targetPackages rather than a network ad. It rotates through the apps that are
 * not installed, saving the last shown index in Preferences. When every target app is installed,
 * it reports a failure.
 */
package com.xy.superbooster.ad.myad;

import com.library.ad.AdLibrary;
import com.library.ad.core.BaseAdLoader;
import com.library.ad.util.PackageUtils;
import com.xy.superbooster.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class FamilyAdLoader extends BaseAdLoader<Integer> {

    public FamilyAdLoader() {
        // Passes the fixed referrer query string to the base loader. ResultFamilyAdView's click
        // listener repeats the same string.
        super("&referrer=utm_source%3DSuperBooster%26utm_medium%3Dself%26utm_content%3DBanner%26utm_campaign%3Dself_ad");
    }

    /**
     * Returns the indexes in ascending order, because the loop walks targetPackages from 0. The
     * result is empty when every target is installed.
     */
    private static List<Integer> findUninstalledIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < ResultFamilyAdView.targetPackages.length; i++) {
            String packageName = ResultFamilyAdView.targetPackages[i];
            if (!PackageUtils.isInstalled(AdLibrary.getContext(), packageName)) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    @Override
    protected boolean shouldRetry() {
        return false;
    }

    @Override
    protected boolean loadAd(int chances) {
        List<Integer> uninstalledIndexes = findUninstalledIndexes();

        int chosenIndex = -1;
        if (!uninstalledIndexes.isEmpty()) {
            // Take the next uninstalled app after the last one shown, wrapping around
            int lastShownIndex = Preferences.getSelfAdIndex();
            for (Integer i : uninstalledIndexes) {
                if (i > lastShownIndex) {
                    chosenIndex = i;
                    break;
                }
            }
            if (chosenIndex < 0) {
                for (Integer i : uninstalledIndexes) {
                    if (i <= lastShownIndex) {
                        chosenIndex = i;
                        break;
                    }
                }
            }
            if (chosenIndex >= 0) {
                // The result is reported before the index is saved, so the next load rotates past
                // the app just shown.
                notifyResult("network_success", wrapAds(new Integer[]{chosenIndex}));
                Preferences.setSelfAdIndex(chosenIndex);
            }
        }

        if (chosenIndex < 0) {
            notifyResult("network_failure", (Object) null);
        }

        // Returns true whether it succeeded or not, and shouldRetry is false, so each request
        // makes a single attempt.
        return true;
    }

}
