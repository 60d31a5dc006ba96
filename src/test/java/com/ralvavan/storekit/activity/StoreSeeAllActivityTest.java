package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.store.StoreProgram;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.StoreElementView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreSeeAllActivityTest {

    /**
     * "See all" on the title grid of the home page opens SeeAllActivity with the title's
     * issues by name, the order its caller asks for (the server gives the newest first).
     */
    @Test
    public void seeAllListsTheIssuesInTheCallersOrder() throws Exception {
        SeeAllActivity seeAll = openSeeAllOfTheTitleGrid();
        RecyclerView list = list(seeAll);
        assertEquals("World Weekly", seeAll.getTitle().toString());
        assertEquals(Arrays.asList("World Weekly #101", "World Weekly #102"), issueNames(list));
    }

    /**
     * A see-all cell takes its grid column, and its title gets that width to show its text.
     */
    @Test
    public void seeAllCellTakesItsColumnAndLaysOutItsTitle() throws Exception {
        SeeAllActivity seeAll = openSeeAllOfTheTitleGrid();
        RecyclerView list = list(seeAll);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        TextView title = (TextView) cell.findViewById(R.id.item_cell_view_tv);
        int span = seeAll.getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        assertTrue(cell.getWidth() >= list.getWidth() / span - 1);
        assertTrue(title.getWidth() > cell.getWidth() / 2);
        // most of "World Weekly #101" is shown, not only an ellipsis
        assertTrue(title.getText().length() - title.getLayout().getEllipsisCount(0) > title.getText().length() / 2);
    }

    /**
     * Taps "see all" on the title grid of the home page and opens the SeeAllActivity it asks for,
     * by name, once its two issue cells are shown.
     */
    private static SeeAllActivity openSeeAllOfTheTitleGrid() throws Exception {
        NextGenKioskMainActivity activity = StoreProgram.startMain();
        StoreModelFragment home = (StoreModelFragment) StoreProgram.page(activity, 1);
        final RecyclerView rows = (RecyclerView) home.getView().findViewById(R.id.store_element_recycler_view);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rows.scrollToPosition(2);
                return rows.findViewHolderForAdapterPosition(2) != null;
            }
        });
        final ViewGroup grid = (ViewGroup) ((StoreElementView) rows.findViewHolderForAdapterPosition(2).itemView).getChildView();
        // The header answers once the title is loaded.
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid.findViewById(R.id.base_list_headerLayout).performClick();
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SeeAllActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SeeAllActivity.SorterType.ALPHABETICALLY, intent.getSerializableExtra("extraSorter"));

        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class, intent).setup().visible().get();
        final RecyclerView list = list(seeAll);
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issueNames(list).size() == 2;
            }
        });
        return seeAll;
    }

    private static RecyclerView list(SeeAllActivity seeAll) {
        return (RecyclerView) ((ViewGroup) seeAll.findViewById(R.id.storekit_activity_content_view)).getChildAt(0);
    }

    /**
     * Names shown by the issue cells, in list order.
     */
    private static List<String> issueNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && list.getAdapter().getItemViewType(i) == 52) {
                names.add(((TextView) holder.itemView.findViewById(R.id.item_cell_view_tv)).getText().toString());
            }
        }
        return names;
    }
}
