/*
 * Shows a header and a horizontally scrolling list for one store element that refers to a
 * category. updateView sets the label, the recycler's unique id and the see-all button, then
 * requestItems asks the controller to load the category and up to the element's list limit of
 * items, with this view as the listener. The controller answers with categoryLoaded, which wires
 * the header click, and with one or more of the issue, title and sub-category callbacks. Each of
 * those callbacks builds cell DTOs sized from the recycler height and the category's ratio on an
 * AsyncTask, then replaces _dataset on the UI thread. Every callback and storeElementRecycled
 * reads _storeElementList, so updateView must have run first.
 */
package com.ralvavan.storekit.view.listview.category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.CategoryCellView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreModelCellView;
import com.ralvavan.storekit.view.cellview.TitleCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView for an store element, which is an category element
 */
public class StoreElementCategoryListView extends StoreKitGenericListHeaderView<StoreElementList>
        implements StoreKitItemRecycled, StoreKitItemParallaxed,
        RecyclerViewVertical.HorizontalScrollableElementInterface, StoreKitCategoryGenericDetailControllerListener {

    /**
     * Current store element
     */
    protected StoreElementList _storeElementList;

    /**
     * Controller of the category
     */
    protected StoreKitCategoryGenericDetailControllerInterface _controller;

    /**
     * Default constructor
     *
     * @param context
     */
    public StoreElementCategoryListView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public StoreElementCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public StoreElementCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    public StoreElementCategoryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The controller is fetched only when none is set yet, which keeps any controller assigned
        // earlier.
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }
    }

    @Override
    public void updateView(StoreElementList data) {
        // A null element is ignored, and the previous element and items stay.
        if (data != null) {
            _storeElementList = data;

            // Title
            _titleTextView.setText(data.getLabel());

            //Uniqueness
            ((RecyclerViewHorizontal)_recyclerView).setUniqueId(_storeElementList.getId());

            //See all button
            setSeeAllVisibility(_storeElementList.isSeeAll());

            // load data
            requestItems();
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // Builds a holder for four item types. No callback in this class creates store-model
        // items, but the adapter can still build cells for them.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {

                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;

                // Any view type not listed returns a null holder.
                switch (viewType) {
                    // issue cell
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<IssueCellView<IssueCellViewDTO>>(new IssueCellView<IssueCellViewDTO>(getContext()));
                        break;
                    // title cell
                    case StoreKitItem.ITEM_TITLE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<TitleCellView<TitleCellViewDTO>>(new TitleCellView<TitleCellViewDTO>(getContext()));
                        break;
                    // store model cell
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreModelCellView>(new StoreModelCellView(getContext()));
                        break;
                    // category cell
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<CategoryCellView>(new CategoryCellView(getContext()));
                        break;
                }

                return viewHolder;
            }
        });
    }

    /**
     * Request items
     */
    protected void requestItems() {
        // Loads by the element's reference id, limited to its list limit, with this view receiving
        // every callback.
        _controller.loadCategoryAndItems(_storeElementList.getReferenceId(), _storeElementList.getListLimit(), this);
    }

    //************* StoreKitItemParallaxed ********************//

    @Override
    public void parallaxStoreElementInRecyclerView(View parentView, int recyclerViewHeight, int dx, int dy) {

    }

    //************* StoreKitItemRecycled ********************//

    @Override
    public void storeElementRecycled() {
        // Cancels loading for the same reference id that requestItems used.
        _controller.stopLoading(_storeElementList.getReferenceId());
    }

    //************* RecyclerViewVertical.HorizontalScrollableElementInterface ********************//

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Always reports true, so the vertical parent treats this element as horizontally
        // scrollable.
        return true;
    }

    //************* Protocol ********************//

    //************* StoreKitCategoryGenericDetailControllerListener ********************//

    @Override
    public void categoryLoaded(final Category category, ConnectionError error) {
        // The no-content view is shown exactly when no category came back. The error argument is
        // not read.
        updateNoContentView(category == null);

        if (category != null) {

            // Sets the see-all button once a category loads, following isSeeAll as in
            // updateView.
            setSeeAllVisibility(_storeElementList.isSeeAll());

            // The header becomes clickable only while the see-all button is visible; the click
            // opens the detail activity and passes the loaded category under the key "EXTRA_ITEM".
            if (_seeAllButton.getVisibility() == View.VISIBLE) {
                _headerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // perform see all
                        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        detailIntent.putExtra("EXTRA_ITEM", category);
                        // The context must be an AppCompatActivity, because the next step casts it
                        // to one to set a fade transition.
                        getContext().startActivity(detailIntent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            } else {
                // Clears any click listener left from an earlier category whose see-all was
                // visible.
                _headerLayout.setOnClickListener(null);
            }


        } else {
            // With no category, the list is emptied by replacing every current item with an empty
            // list.
            _tmpDataset.clear();

            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    public void categoryIssuesLoaded(final List<Issue> issues, final Category parentCategory, ConnectionError error) {

        // The no-content view tracks whether the issue list is null or empty. The same pattern
        // repeats in the title and sub-category callbacks.
        updateNoContentView(issues == null || issues.isEmpty());

        if (issues == null || issues.isEmpty()) {
            _tmpDataset.clear();

            // Replaces the range from 0 to the current size with nothing, which empties the list.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        } else {

            // Available cell height, read on the UI thread before the task starts. For example,
            // 600 measured minus 20 top and 20 bottom padding gives 560; it is 0 if the recycler
            // has not been measured yet.
            final int maxH = _recyclerView.getMeasuredHeight() - _recyclerView.getPaddingTop() - _recyclerView.getPaddingBottom();
            // The width-to-height ratio comes from the parent category's metadata, so every cell
            // in this list shares one shape.
            final float ratio = StoreKitViewUtil.getRatioDimensions(parentCategory.getMetaDatas());
            // The cell width is maxH times the ratio, rounded. For example, 560 × 0.75 gives 420,
            // and the cell height fills the parent.
            final Point layoutDim = new Point(Math.round(maxH * ratio), ViewGroup.LayoutParams.MATCH_PARENT);

            // Builds into a local list in the background. The result is applied to
            // _dataset only in onPostExecute, on the UI thread.
            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> list = new ArrayList<>();

                    for (Issue issue : issues) {
                        // Plain issues are wrapped in an IssueKiosk, while ones that already are
                        // IssueKiosk are used as they are.
                        IssueCellViewDTO dto = new IssueCellViewDTO(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                        dto.setLayoutDimension(layoutDim);
                        // Each DTO gets its own image Point, but all of them share the same
                        // layoutDim instance.
                        dto.setImageDimension(new Point(Math.round(maxH * ratio), maxH));
                        dto.setRatio(ratio);
                        dto.setMaxHeight(maxH);
                        // The item id is taken from the DTO, which the adapter update uses as the
                        // item's key.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_ISSUE_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> list) {
                    // Runs on the UI thread and replaces the whole dataset in one update, so
                    // partial lists are never shown.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, _dataset.size());
                }
            };
            task.execute();
        }
    }

    @Override
    public void categoryTitlesLoaded(final List<Title> titles, final Category parentCategory, ConnectionError error) {

        updateNoContentView(titles == null || titles.isEmpty());

        if (titles == null || titles.isEmpty()) {
            _tmpDataset.clear();

            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        } else {

            final int maxH = _recyclerView.getMeasuredHeight() - _recyclerView.getPaddingTop() - _recyclerView.getPaddingBottom();
            // Same sizing as for issues: the ratio comes from the parent category's metadata, and
            // the width is maxH times the ratio, rounded.
            final float ratio = StoreKitViewUtil.getRatioDimensions(parentCategory.getMetaDatas());
            final Point layoutDim = new Point(Math.round(maxH * ratio), ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> list = new ArrayList<>();

                    for (Title title : titles) {
                        TitleCellViewDTO dto = new TitleCellViewDTO(title);
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(new Point(Math.round(maxH * ratio), maxH));
                        dto.setRatio(ratio);
                        dto.setMaxHeight(maxH);
                        // Title items use the title cell type, so the adapter builds a
                        // TitleCellView for each.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_TITLE_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> list) {
                    // Swaps the whole dataset on the UI thread once all title DTOs are built.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, _dataset.size());
                }
            };
            task.execute();
        }
    }

    @Override
    public void categorySubCategoriesLoaded(final List<Category> subCategories, final Category parentCategory, ConnectionError error) {

        updateNoContentView(subCategories == null || subCategories.isEmpty());

        if (subCategories == null || subCategories.isEmpty()) {
            _tmpDataset.clear();

            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        } else {

            final int maxH = _recyclerView.getMeasuredHeight() - _recyclerView.getPaddingTop() - _recyclerView.getPaddingBottom();
            // Same ratio and width rules as the issue and title callbacks.
            final float ratio = StoreKitViewUtil.getRatioDimensions(parentCategory.getMetaDatas());
            final Point layoutDim = new Point(Math.round(maxH * ratio), ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> list = new ArrayList<>();

                    for (Category category : subCategories) {
                        CategoryCellViewDTO dto = new CategoryCellViewDTO(category);
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(new Point(Math.round(maxH * ratio), maxH));
                        dto.setRatio(ratio);
                        dto.setMaxHeight(maxH);
                        // Sub-category items use the category cell type, so the adapter builds a
                        // CategoryCellView for each.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_CATEGORY_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> list) {
                    // Swaps the whole dataset on the UI thread once all sub-category DTOs are
                    // built.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, list, 0, _dataset.size());
                }
            };
            task.execute();
        }
    }
}
