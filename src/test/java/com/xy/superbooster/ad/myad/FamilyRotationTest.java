/*
 * Shows the family card twice in a plain slot inside a ResultActivity. The first time none of the
 * listed packages is installed; the second time all of them are. After the first show the stored
 * index reads 0, and once every package is installed the slot stays empty.
 */
package com.xy.superbooster.ad.myad;

import android.os.Looper;
import android.widget.LinearLayout;

import com.xy.superbooster.Phone;
import com.xy.superbooster.ui.ResultActivity;
import com.xy.superbooster.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The family card offers the listed packages that are not installed, in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyRotationTest {

    @Test
    public void offersTheNextUninstalledPackageWrappingAroundAndNoneWhenAllAreInstalled() {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Last shown: an index past the list's end, so nothing follows it and the offer wraps.
        Preferences.setSelfAdIndex(ResultFamilyAdView.targetPackages.length);
        LinearLayout slot = new LinearLayout(activity);
        FamilyAdShower.show(slot);
        // Runs whatever the show posted to the main thread before the slot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slot.getChildAt(0) instanceof ResultFamilyAdView);
        assertEquals(0, Preferences.getSelfAdIndex());

        for (String listed : ResultFamilyAdView.targetPackages) {
            // Installed without running services; being installed is enough to take a package out
            // of the offer.
            Phone.installApp(listed, listed, false);
        }
        LinearLayout full = new LinearLayout(activity);
        FamilyAdShower.show(full);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, full.getChildCount());
    }
}
