package com.ralvavan.afdptemplatenextgen.store;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.categoriesnavigation.NextGenCatNavigationFragment;
import com.ralvavan.storekit.util.slidingtab.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorePagerTest {

    /**
     * From the start, the store pager shows the category page then one tab per store model of
     * R.array.afsmt_store_model_id_array, titled with the names the server gives; a tab shows its
     * page.
     */
    @Test
    public void storeShowsTheCategoryPageAndATabPerStoreModel() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        final ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        // The other store model gets its name once its page has been created.
        StoreProgram.page(activity, 2);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Discover".equals(tabText(strip, 2)) && "Home".equals(tabText(strip, 1));
            }
        });
        assertEquals(3, strip.getChildCount());
        assertEquals("Categories", tabText(strip, 0));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(StoreProgram.page(activity, 0) instanceof NextGenCatNavigationFragment);
        assertTrue(StoreProgram.page(activity, 1) instanceof NextGenStoreModelFragment);
    }

    /**
     * The store's view is destroyed and made again without the fragment being created anew
     * (as on a return from the back stack); the pager comes back with its pages.
     */
    @Test
    public void storeViewMadeAgainShowsItsPages() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        StoreFragment store = StoreProgram.storeFragment(activity);
        activity.getSupportFragmentManager().beginTransaction().detach(store).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(store).commitNow();
        StoreProgram.idle();
        assertTrue(StoreProgram.page(activity, 1) instanceof NextGenStoreModelFragment);
    }

    private static String tabText(ViewGroup strip, int index) {
        return strip.getChildCount() > index ? ((TextView) strip.getChildAt(index)).getText().toString() : null;
    }
}
