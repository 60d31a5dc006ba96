/*
 * Shows an issue's preview images as a horizontal strip of IssueDetailPreviewView cells, fed a
 * list of image URLs through updateView. Each URL becomes one StoreKitItem row; a null or empty
 * list collapses the view to zero height, and a later non-empty list restores the preview height.
 * Tapping a preview opens FullScreenPicturePagerActivity with all URLs and the tapped one, and the
 * strip reports itself horizontally scrollable to an enclosing RecyclerViewVertical.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

public class IssueDetailPreviewListView extends StoreKitGenericListView<List<String>> implements IssueDetailPreviewView.OnPreviewItemClickListener, RecyclerViewVertical.HorizontalScrollableElementInterface {

    public IssueDetailPreviewListView(Context context) {
        this(context, null);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_generic_horizontal_list, this, true);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // Forwards recycling to each cell's own onViewRecycled; the cast holds because
        // buildAdapter creates only IssueDetailPreviewView cells.
        _recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                ((IssueDetailPreviewView) holder.itemView).onViewRecycled();
            }
        });
    }

    @Override
    public void updateView(List<String> listPreviews) {
        // The list is kept by reference, since onPreviewItemClick later hands it to the pager
        // activity.
        _data = listPreviews;
        if (_data != null && !_data.isEmpty()) {
            _tmpDataset.clear();
            if (_data != null && !_data.isEmpty()) {
                // Item type 14 is the preview cell. The list is replaced, so binding the same
                // previews again (back on the Info tab) does not show them twice.
                for (String previewUrl : _data) {
                    _tmpDataset.add(new StoreKitItem(null, previewUrl, 14));
                }
            }
            // Replaces the whole current dataset, from index 0 over its full size, with the newly
            // built rows through the shared adapter helper.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            ViewGroup.LayoutParams shownParams = getLayoutParams();
            // Height 0 means an earlier empty list hid the view; for example, previews arriving
            // after an empty list bring back the nextgen_previewlist_height dimension.
            if (shownParams != null && shownParams.height == 0) {
                shownParams.height = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
                setLayoutParams(shownParams);
            }
        } else {
            // Hides the strip by height rather than visibility, and leaves the last shown rows in
            // the dataset.
            ViewGroup.LayoutParams hiddenParams = getLayoutParams();
            if (hiddenParams == null) {
                hiddenParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            } else {
                hiddenParams.height = 0;
            }
            setLayoutParams(hiddenParams);
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                // Every view type gets the same cell, so the item type 14 plays no part in
                // choosing one.
                IssueDetailPreviewView issueDetailPreviewView = new IssueDetailPreviewView(getContext());
                issueDetailPreviewView.setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                return new StoreKitGenericAdapter.GenericViewHolder(issueDetailPreviewView);
            }
        }) {
            @Override
            public void onBind(GenericViewHolder viewHolder, int position) {
                // The click listener is set again on each bind as well as at creation, so a reused
                // cell points back at this list.
                super.onBind(viewHolder, position);
                ((IssueDetailPreviewView) viewHolder.getGenericItemView()).setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
            }
        };
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Also stores the manager in the inherited _layoutManager field.
        return _layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
    }

    @Override
    protected void buildRecyclerViewLayoutParams() {
        // Sets the layout params of this view itself: full width, preview height, and 15dp margins
        // on the left, right and bottom, converted to pixels.
        int heigthPrevieww = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, heigthPrevieww);
        rlp.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), Pixels.convertDipsToPixels(15));
        setLayoutParams(rlp);
    }

    @Override
    public void onPreviewItemClick(String url) {
        Intent intent = new Intent(getContext(), FullScreenPicturePagerActivity.class);

        Bundle extras = new Bundle();
        // The cast requires the list given to updateView to be an ArrayList; any other List type
        // throws ClassCastException here.
        extras.putStringArrayList("pictureIds", (ArrayList<String>) _data);
        extras.putString("currentPictureId", url);
        intent.putExtras(extras);

        getContext().startActivity(intent);
    }

    /**
     * Always true, telling a RecyclerViewVertical parent that this element scrolls horizontally.
     */
    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }
}
