/*
 * Shows one issue as a highlighted header, followed by a grid of similar issues. updateView stores
 * the id and asks the controller for the issue. issueLoaded shows it as the highlight row and,
 * only when an issue came back, asks for similar issues. similarIssuesLoaded rebuilds the rows
 * with the highlight first, then one-column issue cells, or a single no-content row when nothing
 * came back. Non-empty lists are converted on an AsyncTask and applied on the UI thread.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link StoreKitGenericListView} for the issue
 *
 */
public class StoreKitIssueDetailView extends StoreKitGenericListView<String> implements StoreKitIssueGenericDetailControllerListener {

    /**
     * Id of the issue requested by the latest updateView call.
     */
    protected String _issueId;
    protected StoreKitIssueGenericDetailControllerInterface _controller;
    /**
     * Header row; unlike the cells, its data is the IssueKiosk itself rather than a DTO, and it is
     * reset on each updateView.
     */
    protected StoreKitItem _highlightItem;


    public StoreKitIssueDetailView(Context context) {
        super(context);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void buildUI() {
        super.buildUI();

        // Only a missing controller is taken from the application's factory, so one set earlier is
        // kept.
        if(_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueGenericDetailController();
        }
    }

    @Override
    public void updateView(String data) {
        // A null or empty id returns early and leaves the current rows in place.
        if(data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _issueId = data;
        // Cleared so similar issues for the new id are not shown under the previous issue's
        // header.
        _highlightItem = null;
        _controller.loadIssue(_issueId, this);
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // Supports only the highlight, issue and no-content types; any other view type leaves the
        // holder null.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;
                // view types: 0 highlighted issue, 4 no content, 52 issue
                switch (viewType) {
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new StoreKitHighlightIssueView(getContext()));
                        break;
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<IssueCellViewDTO>(getContext()));
                        break;

                    case StoreKitItem.NO_CONTENT_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                        break;
                    default:
                        break;
                }
                return viewHolder;
            }
        });
    }



    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Uses the same span resource as the category detail grid, so both screens have the same
        // number of columns.
        _layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        return _layoutManager;
    }

    @Override
    protected void setSpanSizeLookup() {
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, the highlight and no-content rows fill a full row and
                // issue cells take 1 of 3.
                int spanSize = ((GridLayoutManager) _layoutManager).getSpanCount();

                // issue cells take a single column
                if(StoreKitItem.ITEM_ISSUE_TYPE == _genericAdapter.getItemViewType(position)) {

                    spanSize = 1;
                }
                return spanSize;
            }
        });
    }


    @Override
    public void issueLoaded(IssueKiosk issue, ConnectionError connectionError) {
        // A null issue switches the base view into its no-content state and leaves the list empty.
        updateNoContentView(issue == null);
        List<StoreKitItem> tmpList = new ArrayList<>();
        if(issue != null) {
            ((AppCompatActivity)getContext()).setTitle(issue.getName());
            // The IssueKiosk is stored directly as the highlight's data, which
            // StoreKitHighlightIssueView receives.
            _highlightItem = new StoreKitItem(issue.getId(), issue, StoreKitItem.HIGHLIGHT_TYPE);


            tmpList.add(_highlightItem);
            // The request for similar issues is made only after a non-null issue, so a failed load
            // never triggers it.
            _controller.loadSimilarIssues(issue, this);
        }

        // Replaces the whole current range with either the highlight alone or nothing.
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, tmpList, 0, _dataset.size());
    }



   @Override
    public void similarIssuesLoaded(final List<IssueKiosk> issues, ConnectionError connectionError) {
        // A null or empty result shows the highlight, if present, followed by one no-content row.
        if(issues == null || issues.isEmpty()) {
            // The shared buffer is cleared first so rows from an earlier update are not carried
            // over.
            _tmpDataset.clear();
            if(_highlightItem != null) {
                _tmpDataset.add(_highlightItem);
            }
            StoreKitItem item = new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE);
            _tmpDataset.add(item);
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpList = new ArrayList<>();
                // Reads the highlight when the task runs, so the header stays above the similar
                // issues.
                if(_highlightItem != null) {
                    tmpList.add(_highlightItem);
                }

                StoreKitItem item;
                for (Issue issue : issues) {

                    // Non-IssueKiosk entries are wrapped, because IssueCellViewDTO takes an
                    // IssueKiosk.
                    IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issue instanceof IssueKiosk ? (IssueKiosk)issue : new IssueKiosk(issue));
                    item = new StoreKitItem(issueCellViewDTO.getId(), issueCellViewDTO, StoreKitItem.ITEM_ISSUE_TYPE);
                    tmpList.add(item);
                }
                return tmpList;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                // Runs on the UI thread and replaces every current row, from 0 to _dataset.size(),
                // with the highlight and the issue cells.
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());

            }
        };
        task.execute();
    }

}
