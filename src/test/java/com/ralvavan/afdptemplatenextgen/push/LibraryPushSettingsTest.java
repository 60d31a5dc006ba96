/*
 * Walks from the program's start to the push settings screen and checks that switched settings
 * survive a new activity. The navigation callback opens the settings fragment, and clicking its
 * push-by-title row records an intent, which is then used to build the push settings activity. The
 * test turns on the general switch and one title's switch, destroys that activity, and builds a
 * second one from the same intent. Both switches must come back on. waitForTitles polls until the
 * rows exist, row finds a row by its label, and switchOf reaches the row's switch.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings screen and push settings by title from the program's start: the settings open, their
 * push row leads to the titles, and a title switched on stays on after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPushSettingsTest {

    @Test
    public void settingsLeadToPushSettingsWhoseSwitchedTitleStaysSwitched() throws Exception {
        // main is final because the anonymous Callable below reads it.
        final NextGenKioskMainActivity main = LibraryProgram.start();
        NavigationView navigation = main.findViewById(R.id.main_navigation_view);
        // Calls the activity's navigation callback directly with the settings menu item rather
        // than clicking inside the drawer.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_settings));
        // The settings rows appear asynchronously, so the test polls for a push-by-title row
        // before asserting on the fragment.
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LibraryProgram.views(main.getWindow().getDecorView(), NextGenPushByTitleSettingsView.class).isEmpty();
            }
        });
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof NextGenSettingsFragment);
        assertTrue(LibraryProgram.texts(main).contains(main.getString(R.string.settings_account_label)));
        // Robolectric records the intent of the activity this click starts instead of launching
        // it; getNextStartedActivity hands that intent back.
        LibraryProgram.views(main.getWindow().getDecorView(), NextGenPushByTitleSettingsView.class).get(0).performClick();
        Intent push = shadowOf(main).getNextStartedActivity();
        assertEquals(NextGenPushSettingsActivity.class.getName(), push.getComponent().getClassName());

        // Building from the captured intent gives the activity the same extras the click supplied.
        // setup runs create through resume, and visible attaches its window.
        ActivityController<NextGenPushSettingsActivity> first = Robolectric.buildActivity(NextGenPushSettingsActivity.class, push).setup().visible();
        // The general row, then the three titles of the catalogue.
        List<NextGenPushSettingsItemView> rows = waitForTitles(first.get());
        // row throws AssertionError when no label matches, so this fails clearly if the general
        // row is missing.
        assertEquals(rows.get(0), row(rows, "Receive notifications"));
        // Notifications on, then World Weekly on.
        switchOf(rows.get(0)).setChecked(true);
        // Starting from off shows that the later on state comes from this test's change, not a
        // default.
        assertFalse(switchOf(row(rows, "World Weekly")).isChecked());
        switchOf(row(rows, "World Weekly")).setChecked(true);
        // Once the first activity is destroyed, nothing kept in it remains, so the second instance
        // has to read the saved settings.
        first.pause().stop().destroy();

        NextGenPushSettingsActivity again = Robolectric.buildActivity(NextGenPushSettingsActivity.class, push).setup().visible().get();
        rows = waitForTitles(again);
        assertTrue(switchOf(rows.get(0)).isChecked());
        assertTrue(switchOf(row(rows, "World Weekly")).isChecked());
        // An untouched title staying off shows that only the switched title was stored.
        assertFalse(switchOf(row(rows, "The Morning Post")).isChecked());
    }

    /**
     * @return the general row, then one row per title of the catalogue
     */
    private static List<NextGenPushSettingsItemView> waitForTitles(final NextGenPushSettingsActivity activity) throws Exception {
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four is the general row plus three catalogue titles. Waiting for the exact count
                // avoids reading a list that is only partly filled.
                return LibraryProgram.views(activity.getWindow().getDecorView(), NextGenPushSettingsItemView.class).size() == 4;
            }
        });
        // The views are collected again because the Callable only answers a boolean.
        return LibraryProgram.views(activity.getWindow().getDecorView(), NextGenPushSettingsItemView.class);
    }

    private static Switch switchOf(NextGenPushSettingsItemView row) {
        return row.findViewById(R.id.title_push_control);
    }

    private static NextGenPushSettingsItemView row(List<NextGenPushSettingsItemView> rows, String label) {
        for (NextGenPushSettingsItemView row : rows) {
            if (label.equals(((TextView) row.findViewById(R.id.title_label)).getText().toString())) {
                return row;
            }
        }
        // Names the missing label so the failure says which row was absent.
        throw new AssertionError("no row " + label);
    }
}
