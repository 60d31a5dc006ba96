/*
 * Shows a grid of issue cells for a list of IssueKiosk results, or a single full-width no-content
 * placeholder when there is nothing to show. setDataset wraps each issue in an IssueCellViewDTO
 * inside a type-2 GlobalSearchItem and hands the new rows to RecyclerViewAdapterUtils together
 * with the inherited _dataset and _updateObserver. The adapter and the span lookup make the same
 * split: NO_CONTENT_TYPE rows use the no-content view and fill the row, while every other row is a
 * one-column IssueCellView.
 */
package com.ralvavan.dp.kiosksearch.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.item.GlobalSearchItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of issues view
 */
public class SearchIssuesListView extends StoreKitGenericListView<Object> {

    /**
     * SearchIssuesListView constructor
     *
     * @param context
     */
    public SearchIssuesListView(Context context) {
        super(context);
    }

    /**
     * SearchIssuesListView constructor
     *
     * @param context
     */
    public SearchIssuesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SearchIssuesListView constructor
     *
     * @param context
     */
    public SearchIssuesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SearchIssuesListView constructor
     *
     * @param context
     */
    public SearchIssuesListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // Padding is in pixels, 15 on each side of the recycler view.
        _recyclerView.setPadding(15, 15, 15, 15);
    }

    /**
     * Does nothing; content arrives through setDataset.
     */
    @Override
    public void updateView(Object data) {
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, final int viewType) {
                StoreKitGenericAdapter.GenericViewHolder view;
                if (viewType == StoreKitItem.NO_CONTENT_TYPE) {
                    final BaseListNoContentItemView viewTmp = new BaseListNoContentItemView(SearchIssuesListView.this.getContext());
                    viewTmp.setNoContentText("");
                    view = new StoreKitGenericAdapter.GenericViewHolder<>(viewTmp);
                } else {
                    // Any type other than NO_CONTENT_TYPE is drawn as an issue cell.
                    view = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<>(getContext()));
                }

                return view;
            }
        });
    }

    public void setDataset(List<IssueKiosk> issueList, ConnectionError error, final int type) {
        // The placeholder data is built first because both the empty and the null branch need it;
        // a null error or NoError gives (null, "").
        Pair<ConnectionError.ConnectionErrorType, String> noContentData;
        /*
		Error managing
		 */
        if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
            noContentData = new Pair<>(error.getType(), error.getMessage());
        } else {
            noContentData = new Pair(null, "");
        }

        if (issueList != null) {
            List<StoreKitItem> issueItemList = new ArrayList<>();
            for (IssueKiosk issueKiosk : issueList) {
                IssueCellViewDTO dto = new IssueCellViewDTO(issueKiosk);
                // Issues are wrapped in an IssueCellViewDTO here, whereas MultiSectionView stores
                // the IssueKiosk itself in its items.
                issueItemList.add(new GlobalSearchItem(dto.getId(), dto, 2));
            }

            // An empty result becomes one placeholder row, so the list passed on below is never
            // empty.
            if (issueItemList.isEmpty()) {
                issueItemList.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            }

            // The isEmpty test always passes here, so type alone decides: 0 replaces every current
            // row from 0 to _dataset.size(), and any other value goes through
            // updateItemsWithMerge.
            if (type != 0 && !issueItemList.isEmpty()) {
                RecyclerViewAdapterUtils.updateItemsWithMerge(_updateObserver, _dataset, issueItemList);
            } else {
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, issueItemList, 0, _dataset.size());
            }
        } else {
            // A null list replaces every row with the placeholder, whatever the type.
            List<StoreKitItem> issueItemList = new ArrayList<>();
            issueItemList.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, issueItemList, 0, _dataset.size());
        }
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // The column count comes from global_issue_grid_span.
        _layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.global_issue_grid_span));
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return _dataset.get(position).getType() == StoreKitItem.NO_CONTENT_TYPE ? ((GridLayoutManager) _layoutManager).getSpanCount() : 1; // a usual item takes one column
            }
        });
        return _layoutManager;
    }
}
