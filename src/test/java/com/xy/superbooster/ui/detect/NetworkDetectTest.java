/*
 * Robolectric tests for DetectActivity's scan and the result screen it starts, plus static helpers
 * shared with the other detect tests. network sets the active connection, saved and joinWifi set
 * up Wi-Fi, and idle moves the main looper clock. With Choreographer paused, animation frames
 * follow the fake clock, so the ring, the spinning items and the timed steps only advance through
 * idle. A run goes like this: start builds the activity and gives it window focus, and scan waits
 * for the pool's connection check, then idles. scan returns the started intent, which title opens
 * to read the heading.
 */
package com.xy.superbooster.ui.detect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.util.AsyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network detection: the scan, the result it opens and the back arrow. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectTest {

    @Before
    public void setUp() {
        // Frames follow the clock, so animations run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void wifiScanChecksSixItemsUnderTheSpinningRingAndReportsSuccess() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        joinWifi("Home", saved(WifiConfiguration.KeyMgmt.WPA_PSK));
        DetectActivity activity = start().get();

        // Between 200 ms and 500 ms the ring must be drawn with alpha above 0 and at a new angle.
        idle(200);
        float[] first = ringDraw(activity);
        idle(300);
        float[] later = ringDraw(activity);
        assertTrue(later[0] > 0);
        assertNotEquals(first[1], later[1], 0f);

        ViewGroup rows = (ViewGroup) activity.textView.getChildAt(0);
        // Wi-Fi gives six rows, and the list window is exactly three rows tall.
        assertEquals(6, rows.getChildCount());
        assertEquals(3 * rows.getChildAt(0).getHeight(), activity.textView.getHeight());
        assertNull(scan(activity, 11_500)); // one item every 2 s
        // Together with the previous 11.5 s this makes 13 s. The first wait starts no result and
        // this one does. An empty key_data list means no check failed.
        Intent result = scan(activity, 1_500);
        assertEquals(Collections.emptyList(), result.getIntegerArrayListExtra("key_data"));
        assertTrue(activity.isFinishing());
        assertEquals(text(R.string.detect_success), title(result));
    }

    @Test
    public void unencryptedWifiIsReported() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        joinWifi("Cafe", new WifiConfiguration());
        Intent result = scan(start().get(), 13_000);
        // The failed id is wifi_encrypted, while the heading must use wifi_unencrypted.
        assertEquals(Collections.singletonList(R.string.wifi_encrypted),
                result.getIntegerArrayListExtra("key_data"));
        assertEquals(text(R.string.wifi_unencrypted), title(result));
    }

    @Test
    public void disconnectedMobileNetworkChecksFourItemsAndIsReportedUnavailable() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, false);
        DetectActivity activity = start().get();
        // A mobile network gives four rows, so 9 s is enough for the result.
        assertEquals(4, ((ViewGroup) activity.textView.getChildAt(0)).getChildCount());
        Intent result = scan(activity, 9_000);
        assertEquals(Collections.singletonList(R.string.network_connection),
                result.getIntegerArrayListExtra("key_data"));
        assertEquals(text(R.string.network_unavailable), title(result));
    }

    @Test
    public void backArrowClosesBothScreens() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE, true);
        ActivityController<DetectActivity> detect = start();
        // The arrow is tapped three seconds in, mid-scan. After destroy, ten more seconds must
        // start no result screen.
        idle(3_000);
        detect.get().findViewById(R.id.ic_go_up).performClick();
        assertTrue(detect.get().isFinishing());
        detect.pause().stop().destroy();
        assertNull(scan(detect.get(), 10_000));

        Intent intent = new Intent(Phone.context(), DetectResultActivity.class)
                .putExtra("key_data", new ArrayList<Integer>());
        DetectResultActivity result = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        result.findViewById(R.id.ic_go_up).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void leavingStopsTheRingAndTheSpinningItem() {
        network(ConnectivityManager.TYPE_MOBILE, true);
        // Once while the ring waits out its start delay, once while the first item spins.
        for (long stay : new long[]{0, 1_000}) {
            ActivityController<DetectActivity> detect = Robolectric.buildActivity(DetectActivity.class).setup();
            // The 20 ms step runs setup's posted work before the stay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle(stay);
            View item = ((ViewGroup) detect.get().textView.getChildAt(0)).getChildAt(0);
            detect.pause().stop().destroy();
            // Private fields are read by reflection. The ring's animator must be cleared, and the
            // first item's spin animator must be either absent or not started.
            Object ring = ReflectionHelpers.getField(detect.get().animatorView, "ringAnimator");
            assertNull(ReflectionHelpers.getField(ring, "animator"));
            ValueAnimator spin = ReflectionHelpers.getField(ReflectionHelpers.getField(item, "scanDrawable"), "spinAnimator");
            assertFalse(spin != null && spin.isStarted());
        }
    }

    /**
     * Both the detailed state and the state follow connected, and the true argument marks the
     * network available.
     */
    static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) Phone.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * A configuration whose only key management bit is the one given.
     */
    static WifiConfiguration saved(int keyManagement) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(keyManagement);
        return config;
    }

    /** Saves the network under this name and connects Wi-Fi to it. */
    static void joinWifi(String ssid, WifiConfiguration config) {
        WifiManager wifi = (WifiManager) Phone.context().getSystemService(Context.WIFI_SERVICE);
        // The saved config holds the SSID in quotes, while the shadow WifiInfo gets the bare name.
        config.SSID = "\"" + ssid + "\"";
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // addNetwork's returned id becomes the connection's network id, linking the connection to
        // this saved config rather than to another with the same name.
        shadowOf(info).setNetworkId(wifi.addNetwork(config));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Lets time pass in small steps, since each step runs its due tasks at its end time. */
    static void idle(long millis) {
        // A call for 0 runs no step, and a length that is not a multiple of 50 is rounded up:
        // idle(120) moves 150 ms.
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String text(int id) {
        return Phone.context().getString(id);
    }

    private static ActivityController<DetectActivity> start() {
        ActivityController<DetectActivity> controller = Robolectric.buildActivity(DetectActivity.class).setup();
        idle(50);
        // Focus is given after the first 50 ms idle, and the same controller is returned.
        return controller.windowFocusChanged(true);
    }

    private static Intent scan(DetectActivity activity, long millis) throws InterruptedException {
        // The connection check answers from a pool thread: queue its answer before time moves.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 5 ms, up to 1000 times (about 5 s), until every task submitted to the pool
        // has completed. Only then does the clock move.
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(5);
        }
        idle(millis);
        // Null when the activity started nothing during the wait.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String title(Intent result) {
        // Opens a result screen from the scan's intent only to read the heading it shows.
        DetectResultActivity screen = Robolectric.buildActivity(DetectResultActivity.class, result).setup().get();
        return ((TextView) screen.findViewById(R.id.result_title)).getText().toString();
    }

    /** Draws the icon view: the alpha and angle the ring was drawn at. */
    private static float[] ringDraw(DetectActivity activity) {
        // drawn[0] starts at -1, so the assertion fails if the ring bitmap was never drawn.
        // drawn[2] tracks the latest rotate angle, which is copied into drawn[1] when the ring is
        // drawn.
        final float[] drawn = {-1, 0, 0};
        activity.animatorView.draw(new Canvas() {
            @Override
            public void rotate(float degrees) {
                drawn[2] = degrees;
                super.rotate(degrees);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Matches by identity against the renderer's bitmap, so other bitmaps the view
                // draws are ignored.
                if (bitmap != null && bitmap == RingBitmapRenderer.getBitmap()) {
                    drawn[0] = paint.getAlpha();
                    drawn[1] = drawn[2];
                }
                super.drawBitmap(bitmap, src, dst, paint);
            }
        });
        assertTrue(drawn[0] >= 0);
        return drawn;
    }
}
