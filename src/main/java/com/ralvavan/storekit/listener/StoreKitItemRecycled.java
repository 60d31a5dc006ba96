package com.ralvavan.storekit.listener;

/**
 * A store element view told that the RecyclerView recycled it, so it can stop its loads.
 */
public interface StoreKitItemRecycled {

    void storeElementRecycled();
}
