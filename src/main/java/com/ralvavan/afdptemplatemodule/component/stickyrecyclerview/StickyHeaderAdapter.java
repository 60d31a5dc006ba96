/*
 * Lets StickyHeaderDecoration group positions by header id, and create and bind one header holder
 * per id.
 */
package com.ralvavan.afdptemplatemodule.component.stickyrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewHolder, int position);
}
