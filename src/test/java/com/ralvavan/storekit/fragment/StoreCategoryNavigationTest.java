/*
 * Tests the category navigation page, the first page of the main activity that StoreProgram
 * starts. Each test polls frames until the adapter holds the three root categories, then clicks
 * rows through their view holders and checks either the next started activity's intent or the
 * adapter's new dataset. The second test detaches and reattaches the fragment so that its view is
 * rebuilt, then looks up the RecyclerView and adapter again, because the earlier references belong
 * to the old view.
 */
package com.ralvavan.storekit.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.store.StoreProgram;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreCategoryNavigationTest {

    /**
     * The category page lists the root categories; a category of sub-categories opens its
     * level, any other opens its detail screen.
     */
    @Test
    public void categoryPageListsRootCategoriesAndOpensOne() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        StoreKitCategoryNavigationFragment page = (StoreKitCategoryNavigationFragment) StoreProgram.page(activity, 0);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.category_navigation_recyclerview);
        final CategoryNavigationAdapter adapter = (CategoryNavigationAdapter) list.getAdapter();
        // The categories arrive asynchronously, so frames are run until the count reaches 3.
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 3;
            }
        });
        assertEquals(Arrays.asList("News", "Culture", "Free to read"), names(adapter));

        // Culture holds titles: its detail screen opens.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // getNextStartedActivity returns the next intent recorded by Robolectric's application
        // shadow, or null when nothing was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreKitDetailActivity.class.getName(), started.getComponent().getClassName());
        // The clicked category travels as a serializable extra under "EXTRA_ITEM".
        assertEquals("culture", ((Category) started.getSerializableExtra("EXTRA_ITEM")).getId());

        // News holds sub-categories: the list goes down to them.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same adapter instance is kept; a level change shows up as a replaced
                // dataset.
                return names(adapter).equals(Arrays.asList("Daily", "Weekly"));
            }
        });
    }

    /**
     * When the category page, once shown, loses its view and gets a new one (the fragment itself
     * kept), the list shows the root categories again and still opens a level.
     */
    @Test
    public void categoryPageViewRecreatedListsAndOpensAgain() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        StoreKitCategoryNavigationFragment page = (StoreKitCategoryNavigationFragment) StoreProgram.page(activity, 0);
        // The first list has come in, so the new view's read of the categories follows the server's.
        final RecyclerView firstList = (RecyclerView) page.getView().findViewById(R.id.category_navigation_recyclerview);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads through the first view's list, which the detach below discards.
                return firstList.getAdapter().getItemCount() == 3;
            }
        });
        // commitNow runs the detach and attach at once, so the fragment instance is kept, its view
        // is rebuilt, and getView returns the new view on the next line.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        // Looked up again because the list and adapter found earlier belong to the destroyed view.
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.category_navigation_recyclerview);
        final CategoryNavigationAdapter adapter = (CategoryNavigationAdapter) list.getAdapter();
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for a bound holder at position 0, since the click below needs a
                // laid-out row and the count can be reached before layout.
                return adapter.getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals(Arrays.asList("News", "Culture", "Free to read"), names(adapter));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(adapter).equals(Arrays.asList("Daily", "Weekly"));
            }
        });
    }

    private static List<String> names(CategoryNavigationAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Names are read in dataset order, so the assertions also check the order.
        for (Category category : adapter.getDataset()) {
            names.add(category.getName());
        }
        return names;
    }
}
