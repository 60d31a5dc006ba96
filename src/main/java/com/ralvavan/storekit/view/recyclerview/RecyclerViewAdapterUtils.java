package com.ralvavan.storekit.view.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Applies a new list of items to the list an adapter shows, in place, and reports each change to
 * an observer that turns it into the adapter's notifyItem* calls.
 */
public final class RecyclerViewAdapterUtils {

    private RecyclerViewAdapterUtils() {
    }

    /**
     * Replaces currentList[start, start + count) with newItems. Positions holding an item that is
     * not equal to the new one are reported as changed, extra new items as inserted and surplus
     * old items as removed.
     */
    public static <T> void updateItems(RecyclerView.AdapterDataObserver observer, List<T> currentList, List<T> newItems, int start, int count) {
        int oldCount = Math.min(count, currentList.size() - start);
        int newCount = newItems.size();
        int common = Math.min(oldCount, newCount);

        for (int i = 0; i < common; i++) {
            T oldItem = currentList.get(start + i);
            T newItem = newItems.get(i);
            currentList.set(start + i, newItem);
            if (oldItem == null ? newItem != null : !oldItem.equals(newItem)) {
                observer.onItemRangeChanged(start + i, 1);
            }
        }

        if (newCount > oldCount) {
            currentList.addAll(start + common, newItems.subList(common, newCount));
            observer.onItemRangeInserted(start + common, newCount - common);
        } else if (oldCount > newCount) {
            currentList.subList(start + common, start + oldCount).clear();
            observer.onItemRangeRemoved(start + common, oldCount - common);
        }
    }

    /**
     * Keeps the current items: each new item equal to a present one replaces it (reported as
     * changed), the others are appended at the end (reported as inserted).
     */
    public static <T> void updateItemsWithMerge(RecyclerView.AdapterDataObserver observer, List<T> currentList, List<T> newItems) {
        int insertStart = currentList.size();
        int inserted = 0;
        for (T newItem : newItems) {
            int index = currentList.indexOf(newItem);
            if (index >= 0) {
                currentList.set(index, newItem);
                observer.onItemRangeChanged(index, 1);
            } else {
                currentList.add(newItem);
                inserted++;
            }
        }
        if (inserted > 0) {
            observer.onItemRangeInserted(insertStart, inserted);
        }
    }
}
