/*
 * Drives RecyclerViewAdapterUtils.updateItems with an observer that records each range
 * notification as text. The test can then check both the list the adapter holds and the exact
 * notifications it gets, in order.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreRecyclerViewAdapterUtilsTest {

    /**
     * The adapter's own list is changed in place, and only what differs is reported: changed
     * positions, then the items added or dropped at the end.
     */
    @Test
    public void updateItemsReplacesInPlaceAndReportsTheDifferences() {
        final List<String> events = new ArrayList<>();
        // Only the three range callbacks are overridden, so a whole-list onChanged would leave no
        // event and fail the comparison.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }
        };
        List<String> shown = new ArrayList<>(Arrays.asList("a", "b", "c"));

        // From a,b,c to a,x,c,d,e: only position 1 differs (b to x), giving changed 1+1, and the
        // two new items at positions 3 and 4 give inserted 3+2.
        RecyclerViewAdapterUtils.updateItems(observer, shown, Arrays.asList("a", "x", "c", "d", "e"), 0, shown.size());
        assertEquals(Arrays.asList("a", "x", "c", "d", "e"), shown);
        assertEquals(Arrays.asList("changed 1+1", "inserted 3+2"), events);

        events.clear();
        // From five items to one: position 0 is equal, so nothing is reported as changed, and
        // positions 1 to 4 go as a single removed 1+4.
        RecyclerViewAdapterUtils.updateItems(observer, shown, Arrays.asList("a"), 0, shown.size());
        assertEquals(Arrays.asList("a"), shown);
        assertEquals(Arrays.asList("removed 1+4"), events);
    }
}
