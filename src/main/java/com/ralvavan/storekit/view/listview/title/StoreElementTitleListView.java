/*
 * Shows a horizontal row of issue covers for the title named by a StoreElementList, with its label
 * and optional see-all link in the header. Loading takes two steps. updateView fills the header
 * and asks the controller for the title, then titleLoaded requests up to the element's limit of
 * issues and wires the header click. issuesTitleLoaded sizes each cover from the row height and
 * the title's ratio, builds items on a background AsyncTask and replaces the dataset on the main
 * thread. buildUI must run before updateView because it fetches the controller, and both callbacks
 * read _data, which updateView sets.
 */
package com.ralvavan.storekit.view.listview.title;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

public class StoreElementTitleListView extends StoreKitGenericListHeaderView<StoreElementList>
        implements StoreKitTitleGenericDetailControllerListener, StoreKitItemRecycled, StoreKitItemParallaxed, RecyclerViewVertical.HorizontalScrollableElementInterface {

    /**
     * Fetched once in buildUI from the application's controller factory.
     */
    private StoreKitTitleGenericDetailControllerInterface _controller;

    public StoreElementTitleListView(Context context) {
        super(context);
    }

    public StoreElementTitleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementTitleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementTitleListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
        }
    }

    /**
     * The title is looked up by the element's reference id, and the result comes back through
     * titleLoaded.
     */
    private void requestItems() {
        _controller.loadTitle(_data.getReferenceId(), this);
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        StoreKitGenericAdapter.GenericAdapterFactory factory = new StoreKitGenericAdapter.GenericAdapterFactory() {
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder vh = null;

                switch (viewType) {
                    // issue cell view type
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        // Only ITEM_ISSUE_TYPE gets a holder, and other view types return null.
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new IssueCellView(getContext()));
                        break;
                }
                return vh;
            }
        };

        return new StoreKitGenericAdapter(_dataset, factory);
    }

    @Override
    public void updateView(StoreElementList data) {
        if (data != null) {
            _data = data;
            _titleTextView.setText(_data.getLabel());
            ((RecyclerViewHorizontal) _recyclerView).setUniqueId(_data.getId());
            // Visibility is set here from the data and set again in titleLoaded.
            setSeeAllVisibility(_data.isSeeAll());

            requestItems();
        }
    }

    @Override
    public void parallaxStoreElementInRecyclerView(View child, int recyclerViewLeft, int dx, int dy) {

    }

    @Override
    public void titleLoaded(final Title title, ConnectionError error) {
        // Only a missing title shows the placeholder at this stage, because the issues are not
        // known yet.
        updateNoContentView((title == null));

        if (title != null) {
            // The second request is capped at the element's list limit, and its result comes back
            // through issuesTitleLoaded.
            _controller.loadIssuesForTitleWithLimit(_data.getReferenceId(), this, _data.getListLimit());
            setSeeAllVisibility(_data.isSeeAll());
            // This checks the visibility that was just set, so it follows isSeeAll.
            if (_seeAllButton.getVisibility() == View.VISIBLE) {
                // Tapping the whole header, not only the button, opens the detail screen for this
                // title.
                _headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        detailIntent.putExtra("EXTRA_ITEM", title);
                        getContext().startActivity(detailIntent);
                        ((AppCompatActivity)getContext()).overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                });
            } else {
                // Without see-all, the header is made unclickable and the cells are emptied. The
                // issue request above can refill them later through issuesTitleLoaded.
                _headerLayout.setOnClickListener(null);
                _tmpDataset.clear();
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            }
        }
    }

    @Override
    public void issuesTitleLoaded(List<IssueKiosk> issues, final Title title, ConnectionError connectionError) {
        // A null or empty issue list shows the placeholder.
        updateNoContentView((issues == null ? true : issues.isEmpty()));

        // A null title also leads to the clearing branch, even when issues were returned.
        if (title != null && issues != null && !issues.isEmpty()) {
            final List<IssueKiosk> issuesF = issues;

            // The usable height is the measured height minus the vertical padding. For example,
            // 300 measured with 10 top and 10 bottom gives 280.
            int mHeight = _recyclerView.getMeasuredHeight() - _recyclerView.getPaddingTop()
                    - _recyclerView.getPaddingBottom();
            final int maxH = mHeight;
            // Cover width is the height times this ratio, rounded. For example, 280 × 0.75 gives
            // 210.
            final float ratio = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
            // Each cell is exactly one cover wide and fills the row's height.
            final Point layoutDim = new Point(Math.round(maxH * ratio), ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void,Void,List<StoreKitItem>> asyncTask = new AsyncTask<Void,Void,List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> items = new ArrayList<>();
                    for(Issue issue : issuesF){
                        IssueCellViewDTO dto;
                        // Entries that are already IssueKiosk are used directly, and others are
                        // wrapped in a new IssueKiosk.
                        if (issue instanceof IssueKiosk) {
                            dto = new IssueCellViewDTO((IssueKiosk) issue);
                        } else {
                            dto = new IssueCellViewDTO(new IssueKiosk(issue));
                        }

                        dto.setLayoutDimension(layoutDim);
                        // The image is sized to the full usable height at the title's ratio, for
                        // example 210×280.
                        dto.setImageDimension(new Point(Math.round(maxH * ratio), maxH));
                        dto.setRatio(ratio);
                        dto.setMaxHeight(maxH);
                        items.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_ISSUE_TYPE));
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                    // Back on the main thread, the whole current range of the dataset is replaced
                    // with the new cells.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());
                }
            };

            asyncTask.execute();

        } else {
            // The scratch list is cleared and used as the replacement, which removes stale covers.
            _tmpDataset.clear();
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    public void storeElementRecycled() {

    }
}
