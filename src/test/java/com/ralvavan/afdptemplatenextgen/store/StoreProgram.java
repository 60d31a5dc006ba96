/*
 * Helpers the store tests use to reach the store pager. startMain launches the main activity
 * through the package's launch intent and waits until the activity reports it is initialized and
 * the pager view exists. page moves the pager to a position, runs the looper, and looks up the
 * fragment by the adapter's tag in the store fragment's child fragment manager. idle advances the
 * main looper. page relies on storeFragment, which casts whatever fills the main content
 * container, so the store has to be the screen shown.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program from its launch intent until the store pager is shown, and opens store pages,
 * for the store tests.
 */
public class StoreProgram {

    public static NextGenKioskMainActivity startMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taking the launch intent from the package manager starts the same entry activity a
        // launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final NextGenKioskMainActivity activity = KioskTestProgram.launchMain(launch);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Initialization alone is not enough, because the pager view may not be inflated
                // yet when isInitialized first turns true.
                return activity.isInitialized() && activity.findViewById(R.id.viewpager) != null;
            }
        });
        return activity;
    }

    public static StoreFragment storeFragment(NextGenKioskMainActivity activity) {
        return (StoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /**
     * The fragment shown at a page of the store pager.
     */
    public static Fragment page(NextGenKioskMainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Passing false skips the scroll animation, so idle only has to let the pager attach the
        // page.
        pager.setCurrentItem(position, false);
        idle();
        StorePagerFragmentAdapter adapter = (StorePagerFragmentAdapter) pager.getAdapter();
        // Returns null if no fragment with that tag was added, for instance when the looper has
        // not yet run the pager's update.
        return storeFragment(activity).getChildFragmentManager().findFragmentByTag(adapter.getItemTag(position));
    }

    /**
     * Runs the main looper, frames included.
     */
    public static void idle() {
        // Advancing the clock by 100 ms runs posts delayed up to that long, frame callbacks
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
