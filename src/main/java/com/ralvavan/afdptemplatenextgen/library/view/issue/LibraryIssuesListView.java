/*
 * Shows the issues of one title in a grid, loading them page by page from a library-issues
 * controller and merging each page into the list's dataset. updateView remembers the title id and
 * requests issues. The scroll and touch listeners request the next page for that same id while the
 * controller reports more to load. Results come back through onIssuesGot into setDataset, which
 * either shows a single error or no-content row or appends new, non-duplicate issues and diffs
 * them into the adapter. The controller is created in buildUI, so updateView and the load
 * callbacks need buildUI to have run first; the controller's listener is set on attach and cleared
 * on detach.
 */
package com.ralvavan.afdptemplatenextgen.library.view.issue;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.EndlessTouchListener;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.List;

public class LibraryIssuesListView extends StoreKitGenericListView<String> implements LibraryIssuesControllerInterface.LibraryIssuesListener {

    //Controller
    private LibraryIssuesControllerInterface _controller;

    /**
     * Title whose issues are listed; later page requests from scrolling or touch reuse it.
     */
    private String _titleId;
    private SwipeRefreshLayout _swipeRefreshLayout;

    public LibraryIssuesListView(Context context) {
        super(context);
    }

    public LibraryIssuesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryIssuesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LibraryIssuesListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateView(String item) {
        // Stored before the fetch so that the pagination listeners ask for the same title.
        _titleId = item;
        _controller.getIssues(item, LibraryIssuesListView.this);
    }

    @Override
    protected void buildUI() {

        super.buildUI();

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);
        // Rotated half a turn and disabled, so the user cannot pull to refresh; the spinner only
        // appears when the touch listener turns it on from code.
        _swipeRefreshLayout.setRotation(180);
        _swipeRefreshLayout.setEnabled(false);

        // Only the controller is fetched here; its listener is registered in onAttachedToWindow.
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryIssuesController(getContext());

        _recyclerView.addOnScrollListener(new EndlessScrollListener(_layoutManager) {

            @Override
            public void onLoadMore() {
                // Once the controller reports nothing more to load, scrolling to the end sends no
                // further request.
                if (_controller.isMoreToLoad())
                    _controller.getIssues(_titleId, LibraryIssuesListView.this);
            }
        });

        _recyclerView.setOnTouchListener(new EndlessTouchListener(_layoutManager) {

            @Override
            public void onLoadMore() {
                if (_controller.isMoreToLoad()) {
                    _controller.getIssues(_titleId, LibraryIssuesListView.this);
                    // Only the touch path shows the spinner. setDataset turns it off on failure,
                    // and on success only when a non-null error object comes with the result.
                    _swipeRefreshLayout.setRefreshing(true);
                }
            }
        });
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.library_issues_list_view, this, true);
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // The adapter reads _dataset directly. viewType is ignored, so every row, including the
        // no-content item, is built as an IssueCellView.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                IssueCellView issueCellView = new IssueCellView(getContext());
                return new StoreKitGenericAdapter.GenericViewHolder(issueCellView);
            }
        });
    }

    private void setDataset(List<IssueKiosk> issues, ConnectionError error) {

        // && binds tighter than ||, so this fails when a real error is present or when issues is
        // null. An error of type NoError with a non-null list takes the success branch.
        if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError ||
                issues == null) {

            _swipeRefreshLayout.setRefreshing(false);

            // The placeholder is added only to an empty list, so a failed later page keeps the
            // issues already shown and never adds a second placeholder.
            if (_dataset.size() == 0) {

                Pair<ConnectionError.ConnectionErrorType, String> errorContent;
                // Null issues without a real error give a (null, null) pair, which still produces
                // the no-content row.
                if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType())
                    errorContent = new Pair<>(error.getType(), error.getMessage());
                else
                    errorContent = new Pair<>(null, null);

                // type 4: error / no content item
                _dataset.add(new StoreKitItem(null, errorContent, StoreKitItem.NO_CONTENT_TYPE));
                _genericAdapter.notifyItemInserted(0);
            }
        } else {

            // _tmpDataset is rebuilt from the current rows minus any no-content row, so a
            // placeholder from an earlier failure disappears once issues arrive.
            _tmpDataset.clear();
            for (StoreKitItem sitem : _dataset) {

                if (sitem.getType() != StoreKitItem.NO_CONTENT_TYPE)
                    _tmpDataset.add(sitem);
            }

            // Each added issue joins _tmpDataset at once, so a repeated id inside the same page is
            // also skipped.
            for (IssueKiosk issue : issues) {
                // A page answered from the cache then from the network is shown once.
                if (containsIssue(issue)) continue;

                IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issue);
                // type 2: cell view item
                StoreKitItem item = new StoreKitItem(issueCellViewDTO.getId(), issueCellViewDTO, StoreKitItem.ITEM_TYPE);
                _tmpDataset.add(item);
            }
            // Old rows become the kept rows followed by the new issues, and the difference over
            // the whole current range is reported through _updateObserver.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());

            if (error != null)
                _swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Linear scan by issue id over rows holding an IssueCellViewDTO; with 40 rows and a 20-issue
     * page that is up to 800 comparisons.
     */
    private boolean containsIssue(IssueKiosk issue) {
        for (StoreKitItem item : _tmpDataset) {
            if (item.getData() instanceof IssueCellViewDTO && issue.getId().equals(((IssueCellViewDTO) item.getData()).getIssueKiosk().getId())) return true;
        }
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Assigning the field here also fills the _layoutManager handed to the endless scroll and
        // touch listeners; the column count comes from an integer resource.
        return (_layoutManager = new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.storekit_detailview_category_grid_span)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller reports results to this view only while it is attached to a window.
        _controller.setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener on detach stops the controller from holding this view.
        _controller.setListener(null);
    }

    @Override
    public void onIssuesGot(List<IssueKiosk> issues, ConnectionError connectionError) {
        setDataset(issues, connectionError);
    }
}
