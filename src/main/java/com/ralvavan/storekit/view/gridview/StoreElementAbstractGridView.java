/*
 * Base for a store section that shows a header above a RecyclerView grid of issues and sizes the
 * grid to its content. updateView stores the new grid entity and calls requestItems. Subclass
 * callbacks then set _ratio, get a column count from getNbColumns and an issue count from
 * getNbIssuesToRequest, and finally call setRealHeight and setDataset. setDataset builds cell
 * items on a background AsyncTask and swaps them into the adapter on the UI thread through
 * _tmpDataset. Every cell is an IssueCellView, so the dataset holds only issue items.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.listener.StoreKitItemRecycled;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StoreElementAbstractGridView extends StoreKitGenericListHeaderView<StoreElementGrid> implements StoreKitItemParallaxed, StoreKitItemRecycled, View.OnClickListener {
    /**
     * Bottom spacing in dp, converted to pixels in setRealHeight.
     */
    public static final int DEFAULT_MARGIN_BOTTOM = 10;
    /**
     * Item width divided by its height; subclasses read it from metadata before getNbColumns uses
     * it.
     */
    protected float _ratio = 0f;
    /**
     * Column count computed by subclasses and read again by setRealHeight when issues arrive.
     */
    protected int _nbColumn;

    public StoreElementAbstractGridView(Context context) {
        super(context);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // Subclasses fetch their controller here, after the UI is built, so that requestItems can
        // use it.
        getController();
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                return new StoreKitGenericAdapter.GenericViewHolder<IssueCellView>(new IssueCellView(getContext()));
            }
        });
    }

    protected abstract void getController();


    @Override
    public void updateView(StoreElementGrid storeEntity) {
        // A null entity, or one equal to the current one, is ignored, so no duplicate item request
        // is made.
        if (storeEntity != null && !storeEntity.equals(_data)) {
            _data = storeEntity;
            _titleTextView.setText(_data.getLabel());

            setSeeAllVisibility(_data.isSeeAll());

            // Header clicks reach onClick only when the entity enables "see all".
            if (_data.isSeeAll()) {
                _headerLayout.setOnClickListener(this);
            }

            requestItems();

        }

    }

    protected abstract void requestItems();

    protected void setDataset(final List<? extends Issue> issues) {
        // The staging list is cleared first, so both branches below start from an empty list.
        _tmpDataset.clear();

        if (issues == null || issues.isEmpty()) {
            //manage no content
            updateNoContentView(true);
            // Pushing the empty staging list over the range 0..size replaces the whole dataset,
            // which clears any earlier cells.
            RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            return;
        }


        final int maxH = _data.getHeight();
        // Every cell fills the width and takes the entity's height.
        final Point layoutDim = new Point(ViewGroup.LayoutParams.MATCH_PARENT, maxH);
        final List<StoreKitItem> items = new ArrayList<>();

        // Cell DTOs are built off the UI thread, then the adapter is updated on it
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Issue issue : issues) {
                    // Issues that are not already IssueKiosk are wrapped, so the DTO always
                    // receives one.
                    IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                    issueCellViewDTO.setLayoutDimension(layoutDim);
                    items.add(new StoreKitItem(issueCellViewDTO.getId(), issueCellViewDTO, StoreKitItem.ITEM_ISSUE_TYPE));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, so the adapter and the shared lists are changed only
                // there; the refilled staging list then replaces the whole current dataset range.
                updateNoContentView(false);
                _tmpDataset.clear();
                _tmpDataset.addAll(items);
                RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, _tmpDataset, 0, _dataset.size());
            }
        };
        asyncTask.execute();


    }

    /**
     * Height is rows × entity height + measured header height + bottom margin. For example, 7
     * issues in 3 columns give ceil(7/3) = 3 rows; with 200px rows, a 60px header and a 30px
     * margin this is 690. Zero issues, or fewer issues than columns, still count as one row.
     */
    protected void setRealHeight(int nbColumn, int finalNbIssues) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int nbRow = 1;
        if (finalNbIssues > nbColumn) {
            nbRow = (int) Math.ceil((double) finalNbIssues / nbColumn);
        }

        int height = (nbRow*_data.getHeight()) + _headerLayout.getMeasuredHeight() + Pixels.convertDipsToPixels(DEFAULT_MARGIN_BOTTOM);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        else {
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * With autofill on, rounds the minimum up so the last row is full: a minimum of 7 with 3
     * columns gives 7 % 3 = 1, so 2 are added, making 9. Without autofill, or with zero columns,
     * the minimum is returned unchanged.
     */
    protected int getNbIssuesToRequest(int nbColumn) {
        int nbIssuesToAdd = 0;
        int minNbOfElements = _data.getMinNumberOfElements();
        if (_data.isAutoFill() && nbColumn > 0) {
            if (minNbOfElements % nbColumn == 0)
                nbIssuesToAdd = 0;
            else
                nbIssuesToAdd = nbColumn - minNbOfElements % nbColumn;
        }
        return minNbOfElements + nbIssuesToAdd;

    }


    /**
     * Divides the width from StoreKitViewUtil.getPercentScreen by the item width (height × _ratio)
     * and rounds. For example, 1000px width, 200px height and ratio 0.75 give 1000 / 150 ≈ 6.67,
     * so 7 columns. A result of 0 becomes 1.
     */
    protected int getNbColumns() {
        int screenWidth = StoreKitViewUtil.getPercentScreen(getContext(), 10, 100, Pixels.convertDipsToPixels(5));
        float widthItem = _data.getHeight() * _ratio;
        int nbCol = Math.round(screenWidth / widthItem);
        if (nbCol == 0)
            nbCol = 1;
        return nbCol;
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // The span count from resources is only the initial value; subclasses replace it with
        // setSpanCount once columns are computed.
        _layoutManager = new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        return _layoutManager;
    }
}
