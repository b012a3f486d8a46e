/*
 * Robolectric tests for the white list screen and the screen that adds to it. Before each test,
 * install clears the example entries and installs three running apps. It also installs a Dialer
 * app flagged as a system app and a bare com.example.service package, then white-lists Mail. The
 * tests expect the add list to leave out system apps, packages without activities and apps already
 * listed. Rows are read through names, which idles the looper first so list updates are visible,
 * and are tapped through click.
 */
package com.xy.superbooster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.superbooster.Phone;
import com.xy.superbooster.R;
import com.xy.superbooster.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class WhiteListTest {

    private static final String MAIL = "com.example.mail", MAPS = "com.example.maps", MUSIC = "com.example.music";
    private final Context context = Phone.context();

    @Before
    public void install() {
        removeExamples();
        Phone.installThreeRunningApps();
        Phone.installApp("com.example.dialer", "Dialer", false);
        // Setting FLAG_SYSTEM in the shadow's stored package info marks Dialer as a system app.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.dialer")
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Added by package name only, with no activities.
        shadowOf(context.getPackageManager()).addPackage("com.example.service");
        Preferences.addToWhiteList(context, MAIL);
    }

    @After
    public void removeExamples() {
        // Also removes com.example.gone, which a test lists without installing it.
        for (String app : new String[]{MAIL, MAPS, MUSIC, "com.example.gone"}) {
            Preferences.removeFromWhiteList(context, app);
        }
    }

    @Test
    public void listsInstalledWhiteListedAppsButThisOneAndRemovesThem() {
        // Maps is installed and com.example.gone is not, and the app's own package is listed too.
        // Only Mail and Maps may be shown.
        for (String app : new String[]{MAPS, "com.example.gone", context.getPackageName()}) {
            Preferences.addToWhiteList(context, app);
        }
        WhiteList screen = Robolectric.buildActivity(WhiteList.class).setup().get();
        ListView rows = screen.findViewById(R.id.white_list);
        assertEquals("[Mail, Maps]", names(rows));
        // Both removals target row 0. The names call in between idles the looper, so the list is
        // rebuilt and row 0 is the remaining app.
        click(rows, 0, R.id.btn_remove);
        names(rows);
        click(rows, 0, R.id.btn_remove);
        assertEquals("[]", names(rows));
        assertTrue(!Preferences.isInWhiteList(context, MAIL) && !Preferences.isInWhiteList(context, MAPS));
        // With no entries left, the empty view must be visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void addingListsNewUserLauncherAppsAndStoresCheckedOnes() {
        ActivityController<WhiteList> list = Robolectric.buildActivity(WhiteList.class).setup();
        list.get().findViewById(R.id.addwhite).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(WhiteListAdd.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused and stopped as it would be when covered, so the later restart
        // must show the new entry.
        list.pause().stop();

        WhiteListAdd adding = Robolectric.buildActivity(WhiteListAdd.class, intent).setup().get();
        ListView rows = adding.findViewById(R.id.listview);
        TextView add = adding.findViewById(R.id.addtext);
        assertEquals("[Maps, Music]", names(rows));
        // The button text counts checked rows. Checking rows 0 and 1 gives 2, and unchecking row 1
        // gives 1, so only row 0's app is stored.
        assertEquals("Add (0)", add.getText().toString());
        click(rows, 0, R.id.white_checkbox);
        click(rows, 1, R.id.white_checkbox);
        assertEquals("Add (2)", add.getText().toString());
        click(rows, 1, R.id.white_checkbox);
        assertEquals("Add (1)", add.getText().toString());
        // Row 0 is read here because its order in the adapter is not known in advance.
        String checked = ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString();
        adding.findViewById(R.id.addbtn).performClick();
        assertTrue(adding.isFinishing());

        list.restart().start().resume();
        // After the restart the list must hold Mail plus the one checked app, compared after
        // sorting.
        assertEquals("[Mail, " + checked + "]", names((ListView) list.get().findViewById(R.id.white_list)));
    }

    private static void click(ListView rows, int row, int view) {
        rows.getChildAt(row).findViewById(view).performClick();
    }

    /**
     * Idles 500 ms so posted list updates run, reads the name in each laid-out row, then sorts, so
     * the result does not depend on adapter order.
     */
    private static String names(ListView rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        Collections.sort(names);
        return names.toString();
    }
}
