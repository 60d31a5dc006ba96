/*
 * Tests the store model pages that StoreModelFragment shows. The page tests start the main
 * activity, pick a fragment by page index, take the StoreElementAdapter from its recycler, and
 * poll frames until elements arrive, comparing element ids collected by ids(). The long test
 * covers the online load, a language reload in the same fragment, and an offline reopen after
 * KioskStubServer is stopped and the coordinator is replaced. Two tests build views by hand,
 * without a page, to check the featured pager's wrap-around and a title grid's error path.
 */
package com.ralvavan.storekit.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ImageCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.featureditem.pager.FeaturedItemPagerAdapter;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.store.StoreProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.StoreElementAdapter;
import com.ralvavan.storekit.view.StoreElementView;
import com.ralvavan.storekit.view.gridview.StoreElementTitleGridView;
import com.ralvavan.stubs.server.KioskStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreModelPageTest {

    /**
     * The "home" page shows a view for each kind of element the server sends, the sticky
     * banner heads the rows after it, the language switch loads the French page, and with the
     * server down the same page comes back from the database.
     */
    @Test
    public void storeModelPageShowsEveryElementKindThenLanguageThenOffline() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        final StoreModelFragment home = (StoreModelFragment) StoreProgram.page(activity, 1);
        final StoreElementAdapter adapter = adapter(home);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 0;
            }
        });
        // Kept so that the offline load can be compared against it at the end.
        List<String> onlineIds = ids(adapter);
        // The sticky banner is not a row: it heads the rows that follow it.
        assertEquals(Arrays.asList("home-en-pager", "home-en-cat-list", "home-en-title-grid", "home-en-issue-card",
                "home-en-web", "home-en-video", "home-en-native", "home-en-storemodel-list"), onlineIds);
        // Positions 0 to 3 are the pager, category list, title grid and issue card; the banner
        // heads rows from position 4, the web banner, onward.
        assertEquals(null, adapter.getHeaderId(3));
        assertEquals("home-en-cat-banner", adapter.getHeaderId(4));

        RecyclerView recycler = (RecyclerView) home.getView().findViewById(R.id.store_element_recycler_view);
        Set<String> shown = new HashSet<>();
        // RecyclerView binds only rows near the screen, so each position is scrolled to before its
        // holder can be found.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int position = i;
            // The scroll sits inside the poll, so it is repeated each frame until the holder is
            // bound.
            KioskTestProgram.waitForFrames(() -> {
                recycler.scrollToPosition(position);
                return recycler.findViewHolderForAdapterPosition(position) != null;
            });
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            View child = ((StoreElementView) holder.itemView).getChildView();
            // A row without a child view adds nothing to the set.
            if (child != null) {
                shown.add(child.getClass().getSimpleName());
            }
        }
        // containsAll allows extra view kinds; the set is printed as the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("StoreElementFeaturedItemView", "StoreElementCategoryListView",
                "StoreElementTitleGridView", "StoreElementSpotlightView", "StoreElementHtmlWebBannerView",
                "StoreElementVideoBannerView", "StoreElementStoreModelListView")));
        // Scrolled to the end, the sticky header above the list is the banner.
        ViewGroup stickyContainer = (ViewGroup) home.getView().findViewById(R.id.store_element_header_sticky);
        // The loop's last scroll went to the final position, so this is the sticky state at the
        // end of the list.
        assertEquals(1, stickyContainer.getChildCount());
        assertEquals("home-en-cat-banner", ((StoreElementView) stickyContainer.getChildAt(0)).getStoreElement().getId());

        // Reloads into the same fragment, so the adapter reference stays valid and the poll
        // watches for the French first id.
        home.loadStoreModel("home", new Locale("fr", ""));
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() > 0 && adapter.getDataItems().get(0).getId().equals("home-fr-pager");
            }
        });
        assertEquals("Accueil", home.getStoreModelName());

        // Server down, no model in memory: the page is read back from the database.
        KioskStubServer.stop();
        // A new coordinator replaces the application's one, and the activity opened below uses it.
        StoreKitApplication.getInstance().setStoreModelCoordinator(new StoreModelCoordinatorImpl(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreModelActivity.class);
        intent.putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, "home");
        intent.putExtra(StoreModelActivity.EXTRA_STOREMODEL_LANGUAGE_KEY, "en");
        StoreModelActivity offline = Robolectric.buildActivity(StoreModelActivity.class, intent).setup().visible().get();
        // The page fragment is found by a tag equal to the extra key constant.
        final StoreModelFragment offlinePage = (StoreModelFragment) offline.getSupportFragmentManager().findFragmentByTag(StoreModelActivity.EXTRA_STOREMODEL_KEY);
        final StoreElementAdapter offlineAdapter = adapter(offlinePage);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offlineAdapter.getItemCount() > 0;
            }
        });
        // Equal lists show that the database returns the same elements in the same order as the
        // server.
        assertEquals(onlineIds, ids(offlineAdapter));
    }

    /**
     * A featured carousel loaded twice before any page is laid out holds one wrapped copy of its
     * items: three items give five pages.
     */
    @Test
    public void featuredItemsLoadedTwiceBeforeLayoutAreNotDuplicated() {
        // With three items, one wrapped copy gives five pages in the order f-3, f-1, f-2, f-3,
        // f-1: the last item before the first and the first after the last, as the asserts on
        // pages 0 and 4 check.
        FeaturedItemPagerAdapter pager = new FeaturedItemPagerAdapter(RuntimeEnvironment.getApplication());
        List<CellViewItem> items = new ArrayList<>();
        for (String id : Arrays.asList("f-1", "f-2", "f-3")) {
            // Only the ids matter here, so link and media types are none and the other fields are
            // null.
            items.add(new CellViewItem(id, new ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType.none, null, null, false, null, null, null),
                    FeaturedItemInfo.FeaturedItemMediaType.none, null));
        }
        pager.loadData(items);
        pager.loadData(items);
        assertEquals(5, pager.getCount());
        assertEquals("f-3", pager.getItem(0).getId());
        assertEquals("f-1", pager.getItem(4).getId());
    }

    /**
     * Offline, a title grid whose title cannot be fetched stays empty instead of crashing.
     */
    @Test
    public void aTitleGridWhoseTitleFailsStaysEmpty() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        StoreElementTitleGridView grid = new StoreElementTitleGridView(activity);
        // Calls the title-loaded callback by hand with no title and a NoConnectionError, as a
        // failed fetch would.
        grid.titleLoaded(null, ConnectionErrorFactory.getInstance(activity).getError(ConnectionError.ConnectionErrorType.NoConnectionError));
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * The "discover" page's category grid, loaded after the page's other rows, shows the issue of
     * its category.
     */
    @Test
    public void discoverPageCategoryGridShowsItsIssues() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        final StoreModelFragment discover = (StoreModelFragment) StoreProgram.page(activity, 2);
        final StoreElementAdapter adapter = adapter(discover);
        final RecyclerView recycler = (RecyclerView) discover.getView().findViewById(R.id.store_element_recycler_view);
        // ids() is re-read each frame until the category grid row is in the dataset.
        KioskTestProgram.waitForFrames(() -> ids(adapter).contains("discover-en-cat-grid"));
        final int position = ids(adapter).indexOf("discover-en-cat-grid");
        // No assertion follows; the test checks that this poll's condition is reached: the row is
        // bound and its inner grid has items.
        KioskTestProgram.waitForFrames(() -> {
            recycler.scrollToPosition(position);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            return holder != null && ((RecyclerView) ((StoreElementView) holder.itemView).getChildView()
                    .findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0;
        });
    }

    private static StoreElementAdapter adapter(StoreModelFragment fragment) {
        // Assumes the fragment's view exists and its recycler holds a StoreElementAdapter.
        RecyclerView recycler = (RecyclerView) fragment.getView().findViewById(R.id.store_element_recycler_view);
        return (StoreElementAdapter) recycler.getAdapter();
    }

    private static List<String> ids(StoreElementAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (StoreElement element : adapter.getDataItems()) {
            ids.add(element.getId());
        }
        return ids;
    }
}
