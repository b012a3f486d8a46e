/*
 * Walks through up to four screens, starting from the activity the manifest registers as this
 * package's launcher. Each screen is built and resumed from the intent that started it, given
 * window focus and 1.5 s of main-looper time, then shown. The loop then polls for the next started
 * activity and ends when none comes. Native graphics and a fixed 360x640 dp xhdpi screen make the
 * bitmaps real pixels of a stable size.
 */
package com.xy.superbooster;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric from the launcher activity that the manifest names,
 * follows each screen it opens, prints its texts and writes a screenshot to target/screens/.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Installed first, so the screens that list running apps have entries.
        Phone.installThreeRunningApps();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Phone.context().getPackageName());
        ResolveInfo launcher = Phone.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = main.setClassName(Phone.context(), launcher.activityInfo.name);
        new File("target/screens").mkdirs();
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            // The class comes from the started intent's component, so each screen is whichever one
            // the previous screen asked for.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controller.windowFocusChanged(true);
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            show(activity, screen);
            intent = null;
            // Twenty rounds of 500 ms give the next screen up to 10 s of looper time to be
            // started.
            for (int waited = 0; intent == null && waited < 20; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        // setup laid out the decor view, so its size is the configured screen in pixels;
        // createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named by screen number and activity, such as 1-SplashActivity.png, so the files sort in
        // walk order.
        File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any of its ancestors is not visible, so a hidden
        // subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses are printed as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
