/*
 * Shows a horizontal row of store model cells for one store model id. updateView keeps the DTO and
 * asks the controller, which buildUI fetches from the application factory, to load that id's list,
 * passing this view as listener. storeModelsLoaded toggles the no-content placeholder, builds cell
 * items on a background AsyncTask and replaces the adapter's dataset on the main thread.
 * storeElementRecycled tells the controller to stop loading the id that updateView last stored.
 */
package com.ralvavan.storekit.view.listview.storemodel;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreElementStoreModelControllerListener;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.view.cellview.StoreModelCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreElementStoreModelListView extends StoreKitGenericListHeaderView<StoreModelCellViewDTO> implements StoreKitItemRecycled, StoreKitItemParallaxed, StoreElementStoreModelControllerListener {

    /**
     * Fetched once in buildUI and reused for every load. updateView relies on buildUI having run
     * first.
     */
    private StoreElementStoreModelListControllerInterface _controller;
    /**
     * This is the last non-null DTO given to updateView, and storeElementRecycled uses its id to
     * cancel the matching load.
     */
    private StoreModelCellViewDTO _dto;

    public StoreElementStoreModelListView(Context context) {
        super(context);
    }

    public StoreElementStoreModelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementStoreModelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementStoreModelListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        if(_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreElementStoreModelListController();
        }
    }

    @Override
    public void updateView(StoreModelCellViewDTO data) {
        // This row never offers see-all, so the button is hidden on every update.
        setSeeAllVisibility(false);
        // Null data is ignored, so the previous DTO and cells stay as they were.
        if (data != null) {
            _dto = data;
            _controller.loadStoreModelListWithId(_dto.getId(), this);
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        StoreKitGenericAdapter.GenericAdapterFactory factory = new StoreKitGenericAdapter.GenericAdapterFactory() {
            // Only ITEM_STOREMODEL_TYPE gets a holder, and any other view type returns null.
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder vh = null;

                switch (viewType) {
                    // store model cell view type
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder(new StoreModelCellView(getContext()));
                        break;
                }
                return vh;
            }
        };

        // The adapter is bound to _dataset, the same list that updateItems later rewrites in
        // place.
        return new StoreKitGenericAdapter(_dataset, factory);
    }

    @Override
    public void storeModelsLoaded(final List<StoreModel> storeModelList, ConnectionError connectionError) {
        // A null list and an empty list both show the placeholder. connectionError is not
        // consulted.
        updateNoContentView((storeModelList == null ? true : storeModelList.isEmpty()));

        if (storeModelList != null && !storeModelList.isEmpty()) {

            // Width 0 and a height equal to the RecyclerView's measured height when the result
            // arrives, which is 0 if it has not been measured yet.
            final Point imageDim = new Point(0,_recyclerView.getMeasuredHeight());
            // Cells wrap their content horizontally and fill the row's height.
            final Point layoutDim = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The DTO conversion runs off the main thread. It only reads the captured final list
            // and points.
            AsyncTask<Void,Void,List<StoreKitItem>> asyncTask = new AsyncTask<Void,Void,List<StoreKitItem>>() {
                @Override
                protected List<StoreKitItem> doInBackground(Void... params) {

                    List<StoreKitItem> items = new ArrayList<>();
                    for(StoreModel storeModel : storeModelList){
                        StoreModelCellViewDTO dto = new StoreModelCellViewDTO(storeModel);
                        dto.setLayoutDimension(layoutDim);
                        dto.setImageDimension(imageDim);
                        // Each item is keyed by its DTO id and tagged with the type that the
                        // adapter factory above matches.
                        items.add(new StoreKitItem(dto.getId(), dto, StoreKitItem.ITEM_STOREMODEL_TYPE));
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<StoreKitItem> storeKitItems) {
                    // onPostExecute runs on the main thread, so the whole current range, from 0 to
                    // the present size, is replaced through the update observer.
                    RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, storeKitItems, 0, _dataset.size());
                }
            };

            asyncTask.execute();

        } else {
            // The scratch list is cleared and used as the replacement, which removes any cells
            // left from an earlier load.
            _tmpDataset.clear();
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
        }
    }

    /**
     * Store model cells get no parallax effect.
     */
    @Override
    public void parallaxStoreElementInRecyclerView(View parentView, int recyclerViewHeight, int dx, int dy) {
    }

    @Override
    public void storeElementRecycled() {
        // Without a stored DTO nothing was requested, so there is nothing to stop.
        if (_dto != null) {
            _controller.stopLoading(_dto.getId());
        }
    }
}
