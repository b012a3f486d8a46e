/*
 * Robolectric tests for DetectResultActivity. open starts it with the list of failed check ids in
 * the key_data extra and gives it ten seconds of main looper time. The tests check what the screen
 * records about the run, through DetectTimeRecords and through a static SharedPreferences field
 * read by prefs. They also check what fills the ad and card containers. Network state and Wi-Fi
 * are set with the helpers in NetworkDetectTest.
 */
package com.xy.superbooster.ui.detect;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.view.View;

import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.ad.myad.ResultFamilyAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import static com.xy.superbooster.ui.detect.NetworkDetectTest.idle;
import static com.xy.superbooster.ui.detect.NetworkDetectTest.joinWifi;
import static com.xy.superbooster.ui.detect.NetworkDetectTest.network;
import static com.xy.superbooster.ui.detect.NetworkDetectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The detection result screen: its records and the part that slides in. */
@RunWith(RobolectricTestRunner.class)
public class DetectResultScreenTest {

    @Test
    public void onWifiRecordsTheDetectionAndShowsHelpCardsWhenTheAdSlotStaysEmpty() throws Exception {
        // The one in-house app is installed, so the in-house card has nothing to offer either.
        Phone.installApp("com.xy.call.blocker", "Call Blocker", false);
        network(ConnectivityManager.TYPE_WIFI, true);
        joinWifi("Office", saved(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The stored times must fall between clock readings taken around open, so they are stamped
        // while the screen is built or idled.
        long before = System.currentTimeMillis();
        DetectResultActivity screen = open(new ArrayList<Integer>());
        long after = System.currentTimeMillis();

        long recorded = DetectTimeRecords.getRecordedTime("Office");
        assertTrue(recorded >= before && recorded <= after);
        // settingsPrefs is a static field of DetectTimeStore. The -1 default makes a missing
        // DETECT_TIME fail the range check.
        long detected = prefs(DetectTimeStore.class, "settingsPrefs").getLong("DETECT_TIME", -1);
        assertTrue(detected >= before && detected <= after);

        String[] questions = Phone.context().getResources().getStringArray(R.array.detect_question);
        String[] answers = Phone.context().getResources().getStringArray(R.array.detect_answer);
        // With the ad slot empty, the card container must hold one HelpCard per question in
        // resource order. So the last card must pair the last question with the last answer.
        assertEquals(0, screen.adContainer.getChildCount());
        int n = questions.length;
        assertEquals(n, screen.cardContainer.getChildCount());
        HelpCard last = (HelpCard) screen.cardContainer.getChildAt(n - 1);
        assertEquals(questions[n - 1], last.titleView.getText().toString());
        assertEquals(answers[n - 1], last.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, screen.dataContainer.getVisibility());
        // The data part must have finished sliding in: it is visible and its translation is back
        // at 0.
        assertEquals(0f, screen.dataContainer.getTranslationY(), 0f);
    }

    @Test
    public void onMobileRecordsNoSsidAndShowsTheInHouseCardWhenEveryAdSourceFails() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        joinWifi("Street", saved(WifiConfiguration.KeyMgmt.WPA_PSK));
        // Mobile is the active network although Wi-Fi is joined to Street, so no record for Street
        // may exist. The failed list holds only network_connection.
        DetectResultActivity screen = open(new ArrayList<>(Collections.singletonList(R.string.network_connection)));

        assertEquals(-1, DetectTimeRecords.getRecordedTime("Street"));
        assertTrue(screen.adContainer.getChildAt(0) instanceof ResultFamilyAdView);
        assertEquals(0, screen.cardContainer.getChildCount());
        assertEquals(View.VISIBLE, screen.dataContainer.getVisibility());
    }

    private static DetectResultActivity open(ArrayList<Integer> failed) {
        Intent intent = new Intent(Phone.context(), DetectResultActivity.class).putExtra("key_data", failed);
        DetectResultActivity screen = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        // Ten seconds in 50 ms steps through NetworkDetectTest.idle.
        idle(10_000);
        return screen;
    }

    /** The preferences a class opened when it loaded, maybe under an earlier test's app. */
    static SharedPreferences prefs(Class<?> owner, String field) throws Exception {
        // f.get(null) reads a static field; for an instance field it would throw.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return (SharedPreferences) f.get(null);
    }
}
