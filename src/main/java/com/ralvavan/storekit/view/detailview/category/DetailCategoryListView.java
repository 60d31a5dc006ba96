/*
 * Shows one category as a horizontal row under a header. updateView asks the controller for the
 * category by id, and categoryLoaded fills the header and asks for the category's items. The item
 * callbacks turn issues, titles or subcategories into list entries: each builds its DTOs on an
 * AsyncTask, then swaps them into _dataset on the UI thread through
 * RecyclerViewAdapterUtils.updateItems over the whole current range. An empty or missing item list
 * shows a single no-content entry instead, while a missing category clears the row. This view
 * passes itself as the listener on every controller call, so results come back to the instance
 * that asked.
 */
package com.ralvavan.storekit.view.detailview.category;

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
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.view.cellview.CategoryCellView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreModelCellView;
import com.ralvavan.storekit.view.cellview.TitleCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.ArrayList;
import java.util.List;

public class DetailCategoryListView extends StoreKitGenericListHeaderView<CategoryCellViewDTO> implements StoreKitCategoryGenericDetailControllerListener {

    // Controller
    private StoreKitCategoryGenericDetailControllerInterface _controller;

    public DetailCategoryListView(Context context) {
        super(context);
    }

    public DetailCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailCategoryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // Fetched only when none is set, so a controller assigned earlier survives another buildUI
        // call.
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }

        // See-all stays hidden until a category has loaded; categoryLoaded switches it on.
        setSeeAllVisibility(false);
    }

    @Override
    public void updateView(CategoryCellViewDTO data) {
        // A null DTO is ignored, leaving the current header and rows as they are.
        if (data != null) {
            // This view is passed as the listener for the category result.
            _controller.loadCategory(data.getId(), this);
            ((RecyclerViewHorizontal)_recyclerView).setUniqueId(data.getId());
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // The adapter reads _dataset directly, which is the same list that updateItems edits
        // below, so row changes show without building a new adapter.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                // Any view type not handled by the switch leaves vh null, and null is returned.
                StoreKitGenericAdapter.GenericViewHolder vh = null;

                // View types: 50 title, 52 issue, 51 category, 53 store model, 4 no content
                switch (viewType) {
                    case StoreKitItem.ITEM_TITLE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new TitleCellView<>(getContext()));
                        break;
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<>(getContext()));
                        break;
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new CategoryCellView(getContext()));
                        break;
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new StoreModelCellView(getContext()));
                        break;
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                        break;
                }

                return vh;
            }
        });
    }

    @Override
    public void categoryLoaded(final Category category, ConnectionError error) {
        // The argument is true only when the category is null; the error argument is not read
        // anywhere in this method.
        updateNoContentView(category == null);

        if (category != null) {

            // Requests the category's contents, again with this view as listener, before the
            // header is filled.
            _controller.loadItems(category, this);

            _titleTextView.setText(category.getName());
            setSeeAllVisibility(true);
            // The click handler is attached only if the button is really visible after
            // setSeeAllVisibility(true). Once attached, tapping anywhere on the header opens the
            // detail screen for this category.
            if (_seeAllButton.getVisibility() == View.VISIBLE) {
                _headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                        // The whole Category object goes into the intent under the "EXTRA_ITEM"
                        // key; it is captured from the final callback argument.
                        detailIntent.putExtra("EXTRA_ITEM", category);
                        // The cast on the next line assumes the hosting context is an
                        // AppCompatActivity, so that fade animations replace the default
                        // transition.
                        getContext().startActivity(detailIntent);
                        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        }
        else {
            // With no category the temporary list is emptied and used as the replacement, leaving
            // zero rows; unlike the item callbacks, no no-content entry is added.
            _tmpDataset.clear();
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    public void categoryIssuesLoaded(final List<Issue> issues, Category parentCategory, ConnectionError error) {
        if (issues != null && !issues.isEmpty()) {
            // Image size is width 0 and the row's measured height, e.g. 300 px gives Point(0,
            // 300). It is read on the UI thread before the task starts; if the row has not been
            // measured yet, the height is 0.
            final Point imageDim = new Point(0, _recyclerView.getMeasuredHeight());
            // Each cell wraps its width and fills the row height.
            final Point layoutDim = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void, Void, List<StoreKitItem> > task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem>  doInBackground(Void... params) {
                    // Runs off the UI thread; it only builds DTOs and touches no views.
                    List<StoreKitItem> list = new ArrayList<>();

                    for (Issue issue : issues) {
                        // Issue DTOs are built from the id alone, while titles and subcategories
                        // pass the whole model object.
                        IssueCellViewDTO dto = new IssueCellViewDTO(issue.getId());
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(imageDim);
                        // Type ITEM_ISSUE_TYPE makes the adapter factory create an IssueCellView
                        // for this entry.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_ISSUE_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem>  items) {
                    // Back on the UI thread, the new list replaces the whole old range from 0 to
                    // the current size; with 5 rows showing, the range is 0 to 5.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, items, 0, _dataset.size());
                }};

            // The row keeps its old contents until onPostExecute runs.
            task.execute();
        }
        else {
            _tmpDataset.clear();
            // The placeholder entry has a null id and null data; its NO_CONTENT_TYPE selects
            // BaseListNoContentItemView in the adapter.
            _tmpDataset.add(new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE));
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    public void categoryTitlesLoaded(final List<Title> titles, Category parentCategory, ConnectionError error) {
        if (titles != null && !titles.isEmpty()) {
            // Same sizing rule as for issues: width 0 and the row's current measured height.
            final Point imageDim = new Point(0, _recyclerView.getMeasuredHeight());
            final Point layoutDim = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void, Void, List<StoreKitItem> > task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem>  doInBackground(Void... params) {
                    List<StoreKitItem> list = new ArrayList<>();

                    for (Title title : titles) {
                        TitleCellViewDTO dto = new TitleCellViewDTO(title);
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(imageDim);
                        // ITEM_TITLE_TYPE selects TitleCellView in the adapter factory.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_TITLE_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem>  items) {
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, items, 0, _dataset.size());
                }};

            task.execute();
        }
        else {
            _tmpDataset.clear();
            // Null or empty titles give the same single no-content entry as issues.
            _tmpDataset.add(new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE));
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    @Override
    public void categorySubCategoriesLoaded(final List<Category> subCategories, Category parentCategory, ConnectionError error) {
        if (subCategories != null && !subCategories.isEmpty()) {
            // Same sizing rule as the other two item callbacks.
            final Point imageDim = new Point(0, _recyclerView.getMeasuredHeight());
            final Point layoutDim = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            AsyncTask<Void, Void, List<StoreKitItem> > task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem>  doInBackground(Void... params) {
                    List<StoreKitItem> list = new ArrayList<>();

                    for (Category subCategory : subCategories) {
                        CategoryCellViewDTO dto = new CategoryCellViewDTO(subCategory);
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(imageDim);
                        // ITEM_CATEGORY_TYPE selects CategoryCellView in the adapter factory.
                        list.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_CATEGORY_TYPE));
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem>  items) {
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, items, 0, _dataset.size());
                }};

            task.execute();
        }
        else {
            _tmpDataset.clear();
            // Null or empty subcategories also give a single no-content entry.
            _tmpDataset.add(new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE));
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }
}
