/*
 * Feeds a RecyclerView from a list of StoreKitItem, letting each item choose its own row view.
 * getItemViewType returns the item's type, RecyclerView passes that value to the injected factory
 * to build a GenericViewHolder, and binding hands the item's data to the holder's
 * StoreKitGenericItemView through updateView. The list is held by reference, so later edits to it
 * appear only after the adapter is notified.
 */
package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

import java.util.List;

/**
 * Provides abstraction to facilitate
 * the use of different ViewHolder on the same RecyclerView.
 *
 */

public class StoreKitGenericAdapter extends RecyclerView.Adapter {
    private List<StoreKitItem> _dataset;
    private GenericAdapterFactory _factory;

    /**
     * Holder that keeps its item view typed as a StoreKitGenericItemView, so onBind can call
     * updateView without casting.
     */
    public static class GenericViewHolder<V extends StoreKitGenericItemView> extends RecyclerView.ViewHolder {
        protected V _genericItemView;

        public V getGenericItemView() {
            return _genericItemView;
        }

        public GenericViewHolder(V itemView) {
            super(itemView);
            _genericItemView = itemView;
        }
    }

    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    public void onBind(GenericViewHolder viewHolder, int position) {
        viewHolder.getGenericItemView().updateView(_dataset.get(position).getData());
    }

    public StoreKitGenericAdapter(List<StoreKitItem> dataset, GenericAdapterFactory factory) {
        _dataset = dataset;
        _factory = factory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _factory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because the factory interface can only return GenericViewHolder
        // instances.
        onBind((GenericViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

}
