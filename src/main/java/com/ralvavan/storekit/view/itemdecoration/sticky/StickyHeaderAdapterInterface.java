package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * What StickyHeaderDecoration asks of an adapter: the id of the header a row belongs to (null for
 * none), and the creation and binding of that header's holder.
 */
public interface StickyHeaderAdapterInterface<VH extends RecyclerView.ViewHolder> {

    String getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent, int position);

    void onBindHeaderViewHolder(VH holder, int position);
}
