/*
 * Checks the app's launcher entry. It asks the package manager for the MAIN/LAUNCHER activities of
 * this package and requires the first to be SplashActivity. It then starts that activity through
 * Robolectric with the same intent and checks that it runs under SuperBoosterApplication, has its
 * layout inflated and does not finish itself at once.
 */
package com.xy.superbooster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xy.superbooster.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherScreenStartsThroughTheApplication() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Phone.context().getPackageName());
        // get(0) throws if no launcher activity is registered for this package, so the test fails
        // before the class comparison.
        ResolveInfo launcher = Phone.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                main.setClassName(Phone.context(), launcher.activityInfo.name)).setup().get();
        assertTrue(splash.getApplication() instanceof SuperBoosterApplication);
        assertNotNull(splash.findViewById(R.id.analyse_imageView_phone));
        assertFalse(splash.isFinishing());
    }
}
