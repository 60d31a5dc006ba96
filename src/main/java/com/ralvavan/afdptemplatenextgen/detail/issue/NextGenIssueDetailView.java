/*
 * Shows one issue in a grid: a highlight cell, a three-tab pager, and below them rows that change
 * with the selected tab. updateView asks the controller for the issue by id; onIssueGot sets the
 * action bar title, builds the summary and preview rows and lays down the highlight and pager
 * rows. Selecting a tab either rebuilds the rows from data already held or asks the controller for
 * the title's issues, whose answer comes back through onIssuesGot and is filtered by the stored
 * tab. Each rebuild edits _tmpDataset, keeping its first two rows, then pushes it to the adapter's
 * _dataset.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class NextGenIssueDetailView extends StoreKitGenericListView<String> implements NextGenIssueDetailViewControllerInterface.NextGenIssueDetailViewListener, TabLayout.OnTabSelectedListener {

    /**
     * Comes from the application's controller factory; init registers this view as its listener
     * and onDetachedFromWindow removes it.
     */
    private NextGenIssueDetailViewControllerInterface _controller;
    private IssueKiosk _issueKiosk;
    private StoreKitItem _previewListItem;
    private StoreKitItem _summaryItem;
    /**
     * Last successful list from onIssuesGot; starts empty so filterIssueList can iterate it before
     * any answer arrives.
     */
    private List<IssueKiosk> _completeDataset;
    /**
     * Column count of the grid, read from resources in buildUI.
     */
    private int _nbSpan;
    /**
     * Tab applied last; null until the first onTabSelected call, and while null onIssuesGot stores
     * the list without filtering it.
     */
    private TabLayout.Tab _selectedTab;
    /**
     * Passed to each highlight cell when its holder is created, so it must be set before the
     * adapter builds that row.
     */
    private NextGenDeeplinkControllerInterface _deeplinkControllerInterface;

    public NextGenIssueDetailView(Context context) {
        this(context, null);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each constructor chain ends here or in the four-argument constructor, so the controller
        // is wired exactly once per instance.
        init();
    }

    @TargetApi(21)
    public NextGenIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void updateView(String issueId) {
        _data = issueId;
        // An empty or null id is stored but sends no request, so the list stays as it was.
        if (!TextUtils.isEmpty(issueId)) _controller.getIssueById(issueId);
    }

    private void init(){
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getIssueDetailViewController();
        _controller.setListener(this);
        _completeDataset = new ArrayList<>();
    }

    @Override
    protected void buildUI() {
        // Set before delegating to super.buildUI because buildLayoutManager and the span lookup
        // read it to size the grid.
        _nbSpan = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        super.buildUI();
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(final ViewGroup parent, int viewType) {
                // Types 1, 12 and 13 match the pager row built in setHighlightIssue and the
                // summary and preview rows built in initDataItem; any other type gets a null
                // holder.
                switch (viewType) {
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new NextGenHighlightIssueView(getContext(), _deeplinkControllerInterface));
                    case 1:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new StoreKitPagerView(getContext()));
                    case StoreKitItem.ITEM_TYPE:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<>(getContext()));
                    case StoreKitItem.NO_CONTENT_TYPE:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                    case 12:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new IssueDetailSummaryView(getContext()));
                    case 13:
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new IssueDetailPreviewListView(getContext()));
                }
                return null;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this view from the controller it was registered with in init.
        _controller.setListener(null);
    }

    @Override
    public void onIssueGot(IssueKiosk issueKiosk, ConnectionError error) {
        if (issueKiosk == null) {
            // Reuses the list error path, which appends a no-content row carrying the error type.
            onIssuesGot(null, error);//send error
            setActivityTitle(getContext().getString(R.string.detail_activity_error_title));
        } else {
            _issueKiosk = issueKiosk;
            initDataItem();
            setHighlightIssue();
        }
    }

    private void initDataItem() {
        // Built once per loaded issue and reused each time the first tab is shown.
        _previewListItem = new StoreKitItem<>(null, _issueKiosk.getPreviewIds(), 13);
        _summaryItem = new StoreKitItem<>(null, _issueKiosk.getDescription(), 12);
    }

    private void setHighlightIssue() {
        //set title
        setActivityTitle(_issueKiosk.getName());

        //set highlight issue cell
        _tmpDataset.add(new StoreKitItem(_issueKiosk.getId(), _issueKiosk, StoreKitItem.HIGHLIGHT_TYPE));

        //set pager
        String[] controls = {getResources().getString(R.string.issue_detail_info_filter_text),
                getResources().getString(R.string.issue_detail_associated_filter_text),
                getResources().getString(R.string.issue_detail_bought_filter_text)};
        PagerDTO pagerDTO = new PagerDTO(controls);
        pagerDTO.setIsPaletteEnabled(KioskParams.isPaletteEnable(getContext()) && (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface));
        pagerDTO.setListener(this);
        // From here on the first two rows of _tmpDataset are the highlight and the pager;
        // filterIssueList and onIssuesGot rely on that and only clear rows after index 1.
        _tmpDataset.add(new StoreKitItem(pagerDTO.getId(), pagerDTO, 1));

        //update adapter
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
    }

    private void setActivityTitle(String title) {
        // Casts the context, so this view must live in an AppCompatActivity; without an action bar
        // the title is skipped.
        ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (actionbar != null) actionbar.setTitle(title);
    }

    @Override
    public void onIssuesGot(List<IssueKiosk> list, ConnectionError error) {
        // An error object of type NoError counts as success; a null list always goes to the
        // no-content branch, whatever the error.
        if ((error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) && list != null) {
            // save list
            _completeDataset = list;
            // filter list
            if (_selectedTab != null)
                filterIssueList(_selectedTab.getPosition(), error);
        } else {
            //add no content item to dataset
            Pair<ConnectionError.ConnectionErrorType, String> noContentData;
            // With no real error, both parts of the pair are null, so the no-content row carries
            // neither an error type nor a message.
            if (error == null || ConnectionError.ConnectionErrorType.NoError == error.getType()) {
                //there is no error
                noContentData = new Pair<>(null, null);
            } else {
                noContentData = new Pair<>(error.getType(), null);
            }
            // Appended after the highlight and pager rows, once the rows of the previous tab are
            // dropped.
            if (_tmpDataset.size() > 2) _tmpDataset.subList(2, _tmpDataset.size()).clear();
            _tmpDataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));

            //update adapter
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Stored in _layoutManager so setSpanSizeLookup can cast it back to a GridLayoutManager.
        return _layoutManager = new GridLayoutManager(getContext(), _nbSpan);
    }

    @Override
    protected void setSpanSizeLookup() {
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = _nbSpan;
                // Issue cells take one column and every other row spans the full width; with a
                // span of 3, three issue cells share a row under the full-width highlight and
                // pager.
                switch (_genericAdapter.getItemViewType(position)) {
                    case StoreKitItem.ITEM_TYPE:
                        span = 1;
                        break;
                }
                return span;
            }
        });
    }

    private void filterIssueList(int filter, ConnectionError error) {
        if (_tmpDataset.size() > 2) _tmpDataset.subList(2, _tmpDataset.size()).clear();//2 first items initiated in setHighlightIssue

        List<StoreKitItem> allRelatedIssue = new ArrayList<>();

        // Position 0 is the info tab, 1 the associated tab and 2 the bought tab, following the
        // order of the controls array in setHighlightIssue.
        if (filter == 0) {
            allRelatedIssue.add(_summaryItem);
            allRelatedIssue.add(_previewListItem);
        } else {
            for (IssueKiosk issueKiosk : _completeDataset) {
                //skip the current issue
                if (_issueKiosk == null || (!(issueKiosk.getId().equals(_issueKiosk.getId())))) {
                    if (issueKiosk.isAcquired() && filter == 2) {
                        //add bought
                        IssueCellViewDTO dtoBundle = new IssueCellViewDTO(issueKiosk);
                        allRelatedIssue.add(new StoreKitItem(dtoBundle.getId(), dtoBundle, StoreKitItem.ITEM_TYPE));
                    } else if (!issueKiosk.isAcquired() && filter == 1) {
                        //add buyable
                        IssueCellViewDTO dtoBundle = new IssueCellViewDTO(issueKiosk);
                        allRelatedIssue.add(new StoreKitItem(dtoBundle.getId(), dtoBundle, StoreKitItem.ITEM_TYPE));
                    }
                }
            }
        }

        // Example: on tab 1 with a list holding the current issue, one acquired and one unacquired
        // issue, only the unacquired one is added, leaving three rows.
        _tmpDataset.addAll(allRelatedIssue);

        if (_tmpDataset.size() == 2) {
            // there isn't other item than the pager and the highlight

            Pair<ConnectionError.ConnectionErrorType, String> message = null;
            // A real error wins over the other messages; a list of under two issues means the
            // catalog has nothing besides the current one, checked before the tab-specific texts.
            if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                message = new Pair<>(error.getType(), error.getMessage());
            } else if (_completeDataset.size() < 2) {
                // there isn't other item in the catalog
                message = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_exist_text));
            } else if (filter == 2) {
                // there isn't other item bought
                message = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_bought_text));
            } else if (filter == 1) {
                // there isn't other item buyable
                message = new Pair<>(null, getResources().getString(R.string.issue_detail_no_content_available_text));
            }
            _tmpDataset.add(new StoreKitItem(null, message, StoreKitItem.NO_CONTENT_TYPE));
        }

        //update cell
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
    }

    // ===========TabLayout.OnTabSelectedListener methods==============
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The first selection always runs; later ones run only when the tab text differs from the
        // stored tab's text.
        if (_selectedTab == null ||
                // reload only if the selected tab changed
                (tab != null && tab.getText() != null && !tab.getText().equals(_selectedTab.getText()))) {
            //send request only if title id is valid
            if (tab.getText() != null && (tab.getText().equals(getResources().getString(R.string.issue_detail_associated_filter_text)) || tab.getText().equals(getResources().getString(R.string.issue_detail_bought_filter_text)))) {
                // With an empty title bundle id no request is sent, and the rows are rebuilt from
                // the list already held.
                if (!TextUtils.isEmpty(_issueKiosk.getTitleBundleId())) _controller.getIssuesByTitleId(_issueKiosk.getTitleBundleId());
                else filterIssueList(tab.getPosition(), null);
            } else {
                // Any other tab text is rebuilt locally, without a request.
                filterIssueList(tab.getPosition(), null);
            }
        }
        // Stored after the request is sent, so the onIssuesGot answer is filtered with whichever
        // tab is held when it arrives.
        _selectedTab = tab;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    // ===========GETTERS/SETTERS==============

    public void setDeeplinkControllerInterface(NextGenDeeplinkControllerInterface deeplinkControllerInterface) {
        _deeplinkControllerInterface = deeplinkControllerInterface;
    }
}
