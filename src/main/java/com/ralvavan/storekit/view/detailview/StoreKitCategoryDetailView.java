/*
 * Shows one category as a grid: an optional header banner, followed by rows of issues, titles or
 * subcategories. updateView stores the category id, clears the old banner and asks the controller
 * to load; the controller answers through the listener callbacks below. categoryLoaded builds the
 * banner item into _highlightItem, and each list callback puts that same item back at the top of
 * the rows it builds. Non-empty lists are turned into items on an AsyncTask, and a result is
 * dropped if _categoryId has changed while it was being built. In the grid, category, title and
 * issue cells take one column and every other row spans the full width.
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
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.CategoryCellView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.TitleCellView;
import com.ralvavan.storekit.view.detailview.category.DetailCategoryListView;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link StoreKitGenericListView} for the category
 *
 */
public class StoreKitCategoryDetailView extends StoreKitGenericListView<String> implements StoreKitCategoryGenericDetailControllerListener {

    /**
     * Id of the category on screen; set only by updateView and compared in each onPostExecute to
     * discard results built for an earlier id.
     */
    protected String _categoryId;
    /**
     * Kept as is if already non-null when buildUI runs; otherwise taken from the application's
     * controller factory.
     */
    protected StoreKitCategoryGenericDetailControllerInterface _controller;
    /**
     * Banner row for the current category; null until categoryLoaded finds header images, and
     * reset on every updateView.
     */
    protected StoreKitItem _highlightItem;
    protected int minNumberForHorizontalListViewDisplay, maxNumberForHorizontalListViewDisplay;


    public StoreKitCategoryDetailView(Context context) {
        super(context);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void buildUI() {
        super.buildUI();

        // Only a missing controller is replaced, so one assigned earlier is kept.
        if(_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }

        // Both limits come from shared preferences, falling back to 2 and 10 when no value is
        // stored.
        minNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "maxNumberForHorizontalListViewDisplay", 10);

    }

    @Override
    public void updateView(String data) {
        // A null or empty id returns early, so the previous category and its rows stay on screen.
        if(data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _categoryId = data;
        // Cleared so rows built for the new id are not topped with the previous category's banner
        // before categoryLoaded sets a new one.
        _highlightItem = null;
        // load category + issues + sub Categories.
        _controller.loadCategoryAndItems(_categoryId, this);
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        // Each view type gets a fresh cell view; a type not handled by the switch leaves the
        // holder null.
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;
                // view types: 0 highlight banner, 3 category list, 4 no content, 50 title, 51 category, 52 issue
                switch (viewType) {
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new DetailHighlightBanner(getContext()));
                        break;
                    case StoreKitItem.ITEM_LIST_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new DetailCategoryListView(getContext()));
                        break;

                    case StoreKitItem.ITEM_TITLE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new TitleCellView<TitleCellViewDTO>(getContext()));
                        break;
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new IssueCellView<IssueCellViewDTO>(getContext()));
                        break;

                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new CategoryCellView(getContext()));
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
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        _layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        return _layoutManager;
    }

    @Override
    protected void setSpanSizeLookup() {
        ((GridLayoutManager) _layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full width is the default. With a span count of 3, the banner, category list and
                // no-content rows fill a whole row, while issue, title and category cells take 1
                // of 3, giving three cells per row.
                int spanSize = ((GridLayoutManager) _layoutManager).getSpanCount();

                // category, title and issue cells take a single column
                if(StoreKitItem.ITEM_CATEGORY_TYPE == _genericAdapter.getItemViewType(position)
                        || StoreKitItem.ITEM_TITLE_TYPE == _genericAdapter.getItemViewType(position)
                        || StoreKitItem.ITEM_ISSUE_TYPE == _genericAdapter.getItemViewType(position)) {

                    spanSize = 1;
                }
                return spanSize;
            }
        });
    }


    @Override
    public void categoryLoaded(Category category, ConnectionError connectionError) {
        // A null category switches the base view into its no-content state; a non-null one
        // switches it back.
        updateNoContentView(category == null);
        List<StoreKitItem> tmpList = new ArrayList<>();
        if(category != null) {
            ((AppCompatActivity)getContext()).setTitle(category.getName());
            List<String> headerImagesIds = category.getHeaderImagesIds();
            // The banner is built only when there is at least one header image; otherwise tmpList
            // stays empty and _highlightItem stays null.
            if(headerImagesIds != null && headerImagesIds.size() > 0) {
                HighlightViewDTO highlightViewDTO = new HighlightViewDTO(category.getId());
                highlightViewDTO.setTitle(category.getName());
                highlightViewDTO.setDescription(category.getDescription());
                highlightViewDTO.setBackImageIdsList(headerImagesIds);
                HashMap<String, Object> metaDatas = category.getMetaDatas();
                if (metaDatas != null) {
                    // The height is parsed from the metadata in dips and converted to pixels;
                    // without metadata the DTO keeps its own default height.
                    highlightViewDTO.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(getContext(), metaDatas)));
                }
                _highlightItem = new StoreKitItem(highlightViewDTO.getId(), highlightViewDTO, StoreKitItem.HIGHLIGHT_TYPE);
                tmpList.add(_highlightItem);
            }
        }
        // Replaces the whole current range, 0 to _dataset.size(), with tmpList, which holds either
        // the banner alone or nothing.
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, tmpList, 0, _dataset.size());
    }


   @Override
    public void categoryIssuesLoaded(final List<Issue> issues, Category parentCategory, ConnectionError connectionError) {
        // For a null or empty list the rows are rebuilt on the calling thread with no background
        // task: the banner if any, then a single no-content row.
        if(issues == null || issues.isEmpty()) {
            // _tmpDataset is a shared buffer, so it is cleared first to drop rows left over from
            // an earlier update.
            _tmpDataset.clear();
            if(_highlightItem != null) {
                _tmpDataset.add(_highlightItem);
            }
            StoreKitItem item = new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE);
            _tmpDataset.add(item);
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }
        // Captures the id at request time so onPostExecute can tell whether the view has moved on
        // to another category.
        final String categoryId = _categoryId;
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpList = new ArrayList<>();
                // The banner is read when the task runs, so it is whatever categoryLoaded has
                // stored by then.
                if(_highlightItem != null) {
                    tmpList.add(_highlightItem);
                }

                StoreKitItem item;
                for (Issue issue : issues) {

                    // Issues that are not already IssueKiosk are wrapped in one, because
                    // IssueCellViewDTO is built from an IssueKiosk.
                    IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issue instanceof IssueKiosk ? (IssueKiosk)issue : new IssueKiosk(issue));
                    item = new StoreKitItem(issueCellViewDTO.getId(), issueCellViewDTO, StoreKitItem.ITEM_ISSUE_TYPE);
                    tmpList.add(item);
                }
                return tmpList;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                // Stale results are dropped. For example, if category A is opened and then B, and
                // A's task finishes after B's updateView, "A" differs from "B" and A's rows are
                // never shown. TextUtils.equals also accepts nulls.
                if(!TextUtils.equals(categoryId, _categoryId)) {
                    return;
                }
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());

            }
        };
        // doInBackground runs off the main thread and onPostExecute runs on the UI thread, so the
        // dataset is changed only there.
        task.execute();
    }



    @Override
    public void categoryTitlesLoaded(final List<Title> titles, Category parentCategory, ConnectionError connectionError) {
        // Same empty handling as for issues: banner if present, then one no-content row.
        if(titles == null || titles.isEmpty()) {
            _tmpDataset.clear();
            if(_highlightItem != null) {
                _tmpDataset.add(_highlightItem);
            }
            StoreKitItem item = new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE);
            _tmpDataset.add(item);
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }
        // Captured for the same stale-result check as in categoryIssuesLoaded.
        final String categoryId = _categoryId;
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpList = new ArrayList<>();
                if(_highlightItem != null) {
                    tmpList.add(_highlightItem);
                }

                StoreKitItem item;
                for (Title title : titles) {

                    // Each title becomes its own DTO and a one-column title cell.
                    TitleCellViewDTO titleCellViewDTO = new TitleCellViewDTO(title);
                    item = new StoreKitItem(titleCellViewDTO.getId(), titleCellViewDTO, StoreKitItem.ITEM_TITLE_TYPE);
                    tmpList.add(item);
                }
                return tmpList;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                // Drops the rows if updateView switched to another category while they were being
                // built.
                if(!TextUtils.equals(categoryId, _categoryId)) {
                    return;
                }
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());

            }
        };
        task.execute();
    }

    @Override
    public void categorySubCategoriesLoaded(final List<Category> subCateogries, Category parentCategory, ConnectionError connectionError) {
        // An empty subcategory list also ends with the banner, if any, plus one no-content row.
        if(subCateogries == null || subCateogries.isEmpty()) {
            _tmpDataset.clear();
            if(_highlightItem != null) {
                _tmpDataset.add(_highlightItem);
            }
            StoreKitItem item = new StoreKitItem(null, null, StoreKitItem.NO_CONTENT_TYPE);
            _tmpDataset.add(item);
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }
        final String categoryId = _categoryId;
        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> tmpList = new ArrayList<>();
                if(_highlightItem != null) {
                    tmpList.add(_highlightItem);
                }

                StoreKitItem item;
                for (Category category : subCateogries) {

                    // Each subcategory becomes a one-column category cell.
                    CategoryCellViewDTO categoryCellViewDTO = new CategoryCellViewDTO(category);
                    item = new StoreKitItem(categoryCellViewDTO.getId(), categoryCellViewDTO, StoreKitItem.ITEM_CATEGORY_TYPE);
                    tmpList.add(item);
                }
                return tmpList;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                // Drops the rows when the captured id no longer matches the category on screen.
                if(!TextUtils.equals(categoryId, _categoryId)) {
                    return;
                }
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());
            }
        };
        task.execute();
    }

}
