/*
 * Checks the white list that SuperBoosterApplication.onCreate builds on a new install. The test
 * installs an input-method package, a plain package and an audio player, and clears FIRST from the
 * white list. It then restarts with a stored current version code of 1 and then of 0. start reads
 * back one character per FIRST entry plus one for the plain package, so each expected string shows
 * which packages were listed. save and restore put the version code back and remove the two
 * test-installed entries.
 */
package com.xy.superbooster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitialWhiteListTest {

    /**
     * Expected members on a new install: this app, a package with an input-method service, three
     * fixed package names and a package that plays audio.
     */
    private static final String[] FIRST = {"com.xy.superbooster", "com.example.keyboard",
            "com.android.providers.drm", "com.tencent.qqmusic", "com.whatsapp", "com.example.player"};
    private final SuperBoosterApplication app = (SuperBoosterApplication) RuntimeEnvironment.getApplication();
    private int code;

    @Before
    public void save() throws InterruptedException {
        Phone.joinAppThreads();
        code = Preferences.getCurrentVersionCode(app);
    }

    @After
    public void restore() {
        Preferences.setCurrentVersionCode(app, code);
        Preferences.removeFromWhiteList(app, FIRST[1]);
        Preferences.removeFromWhiteList(app, FIRST[5]);
    }

    @Test
    public void aNewInstallWhiteListsThisAppInputMethodsFixedOnesAndAudioPlayers() throws Exception {
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = FIRST[1];
        keyboard.services = new ServiceInfo[]{new ServiceInfo()};
        // A service guarded by BIND_INPUT_METHOD marks this package as an input method.
        keyboard.services[0].permission = Manifest.permission.BIND_INPUT_METHOD;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        // A package with nothing special, which must not be white-listed.
        shadowOf(app.getPackageManager()).addPackage("com.example.notes");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = FIRST[5];
        // Resolves ACTION_VIEW of an internal audio item to this package, making it an audio
        // player.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1")), player);
        // Starts with none of FIRST listed, so each 1 in a result comes from onCreate.
        for (String entry : FIRST) {
            Preferences.removeFromWhiteList(app, entry);
        }

        int oldCode = Preferences.getOldVersionCode(app);
        Preferences.setCurrentVersionCode(app, 1);
        // With a stored current code of 1, onCreate adds nothing.
        assertEquals("000000-", start());
        Preferences.setCurrentVersionCode(app, 0);
        // With 0, all six of FIRST are added and the plain package is not.
        assertEquals("111111-", start());
        // After the second start the old code is unchanged and the current code is 1 again.
        assertEquals(oldCode, Preferences.getOldVersionCode(app));
        assertEquals(1, Preferences.getCurrentVersionCode(app));
    }

    /** Starts the app as in a new process; which of FIRST (1s), and notes (+), it white-lists. */
    private String start() throws InterruptedException {
        app.onCreate();
        Phone.joinAppThreads();
        String listed = "";
        for (String entry : FIRST) {
            // One character per entry in FIRST order: only the keyboard listed gives "010000".
            listed += Preferences.isInWhiteList(app, entry) ? "1" : "0";
        }
        return listed + (Preferences.isInWhiteList(app, "com.example.notes") ? "+" : "-");
    }
}
