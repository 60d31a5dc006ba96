/*
 * Starts the manifest's launcher activity against the stub server and waits for it to initialise.
 * It then checks the preference values it stored, that the store section shows first, and that the
 * drawer's library item swaps in the library fragment.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.NextGenLibraryFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartKioskMainActivityTest {

    /**
     * The launcher initialises the kiosk against the stand-in server, loads the StoreKit
     * configuration into preferences, then shows the store; the drawer leads to the library.
     */
    @Test
    public void launcherInitialisesThenShowsTheStore() throws Exception {
        // Done before the activity is built, so its start uses the stub setup.
        KioskTestProgram.useStubServer();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof NextGenApplication);
        // Confirms the manifest's launcher is the main activity, so the test builds the same class
        // a device would start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(NextGenKioskMainActivity.class.getName(), launch.getComponent().getClassName());

        final NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class, launch).setup().get();
        KioskTestProgram.waitFor(Duration.ofMillis(100), () -> activity.isInitialized());
        assertTrue(activity.isInitialized());
        assertNotNull(NextGenApplication.getInstance().getKioskControllerFactory());
        // -1 is the default for a missing key, so these fail if the configuration was never
        // written.
        assertEquals(Gravity.LEFT, StoreKitSharedPreferences.getIntPref(activity, "AFKKIssueCellViewTitleAlignement", -1));
        assertEquals(10, StoreKitSharedPreferences.getIntPref(activity, "maxNumberForHorizontalListViewDisplay", -1));

        // Runs work posted to the main thread, such as the fragment transaction that shows the
        // store, before the title and section are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.main_menu_store), activity.getTitle().toString());
        assertTrue(currentSection(activity) instanceof StoreFragment);
        ViewPager storePager = (ViewPager) activity.findViewById(R.id.viewpager);
        // A non-empty adapter shows the store received content to page through.
        assertTrue(storePager.getAdapter().getCount() > 0);

        NavigationView navigation = (NavigationView) activity.findViewById(R.id.main_navigation_view);
        // Calls the activity's navigation listener directly instead of tapping the drawer, then
        // idles again so the switch takes effect.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_library));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(currentSection(activity) instanceof NextGenLibraryFragment);
    }

    /**
     * Returns the fragment now held by the main content container, or null when none is there.
     */
    private static Fragment currentSection(NextGenKioskMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }
}
