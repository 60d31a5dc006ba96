package com.ralvavan.storekit.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic item view that holds a RecyclerView. Subclasses supply the adapter and may override the
 * layout, layout manager, span lookup and layout params hooks called from buildUI.
 */
public abstract class StoreKitGenericListView<T> extends StoreKitGenericItemView<T> {

    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected StoreKitGenericAdapter _genericAdapter;
    protected List<StoreKitItem> _dataset;
    protected List<StoreKitItem> _tmpDataset;

    /**
     * Relays each change to _genericAdapter, using the single-item call when the count is 1. It
     * must not be registered on _genericAdapter itself, or every notification would loop back into
     * it.
     */
    protected RecyclerView.AdapterDataObserver _updateObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemChanged(positionStart);
            } else {
                _genericAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemInserted(positionStart);
            } else {
                _genericAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemRemoved(positionStart);
            } else {
                _genericAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
    };

    /**
     * Constructor.
     * @param context The context of the view.
     */
    public StoreKitGenericListView(Context context) {
        this(context, null);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     */
    public StoreKitGenericListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     */
    public StoreKitGenericListView(Context context, AttributeSet attrs, int defStyleAttr) {
        // buildUI and its hooks run inside the constructor, before a subclass's own field
        // initialisers, so overrides must not read subclass fields.
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style ressources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitGenericListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * @brief Inflate the view.
     */
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    /**
     * @brief Initialize the UI of the view.
     */
    protected void buildUI() {
        // Order matters: the layout is inflated before the lookup, the datasets exist before
        // buildAdapter, and the layout manager is set before setSpanSizeLookup so an override can
        // reach it through _layoutManager.
        inflateLayout();

        // Initialize the recyclerview.
        _recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        initDatasets();

        _recyclerView.setLayoutManager(buildLayoutManager());
        setSpanSizeLookup();

        _genericAdapter = buildAdapter();
        _recyclerView.setAdapter(_genericAdapter);
        buildRecyclerViewLayoutParams();
    }

    /**
     * @brief Initialize the dataset and the temp dataset.
     */
    protected void initDatasets() {
        _dataset = new ArrayList<>();
        _tmpDataset = new ArrayList<>();
    }
    
    /**
     * @brief Builds the recyclerview layout manager.
     * @return The layout manager of the recyclerview.
     */
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // Kept in the field as well as returned, so subclasses can reach it after buildUI.
        _layoutManager = new LinearLayoutManager(getContext());
        return _layoutManager;
    }

    /**
     * @brief Build the span size lookup for the layout manager.
     */
    protected void setSpanSizeLookup() {

    }

    /**
     * @brief Build the root recyclerview layoutparams.
     */
    protected void buildRecyclerViewLayoutParams() {

    }

    /**
     * @brief Display or hide the no content view.
     * @param displayNoContentView If true, display the no content view otherwise display the recycler view.
     */
    protected void updateNoContentView(boolean displayNoContentView) {
        // Found by tag, so repeated calls with true add at most one no-content view, and a call
        // with false removes it.
        View noContentView = findViewWithTag(BaseListNoContentItemView.TAG);
        if (displayNoContentView && noContentView == null) {
            noContentView = new BaseListNoContentItemView(getContext());
            noContentView.setTag(BaseListNoContentItemView.TAG);

            // Initialize the layout params of the view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            noContentView.setLayoutParams(params);

            addView(noContentView);
        } else if (!displayNoContentView && noContentView != null) {
            removeView(noContentView);
        }


        // Runs on every call, even when no view was added or removed.
        _recyclerView.setVisibility(displayNoContentView ? GONE : VISIBLE);
    }

    /**
     * @brief Build the generic adapter use in the recyclerview.
     * @return The generic adapter used in the recyclerview.
     */
    protected abstract StoreKitGenericAdapter buildAdapter();
}
