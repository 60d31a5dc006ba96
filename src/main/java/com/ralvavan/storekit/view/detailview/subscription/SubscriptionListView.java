/*
 * A one-column RecyclerView list, built on the generic list view, whose rows are StoreKitItems
 * tagged with a view type: title header, product offer or message. setDataset fills an empty list
 * with a header followed by every product that has a price. setEmptyDataset and
 * removeSubscriptionItems clear the list and rebuild it as a header plus a message. Each of these
 * three methods first calls resetHeight on the optional PopupListener so a hosting popup can
 * re-measure, and that listener is also handed to each row view the adapter creates.
 * setFakeSubscription feeds generated products through setDataset.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.detailview.subscription.itemview.PopupListener;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionItemView;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionMessageView;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionTitleItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;

import java.util.ArrayList;
import java.util.List;

/**
 * View displaying subscription.
 */
public class SubscriptionListView extends StoreKitGenericListView<Object> {

    /**
     * Row types stored as the third StoreKitItem argument; the adapter factory turns them into row
     * views.
     */
    private static final int TITLE_NAME_TYPE = 0;
    private static final int SUBSCRIPTION_TYPE = 1;
    private static final int SUBSCRIPTION_MESSAGE = 2;
    private static final int SUBSCRIPTION_FOOTER = 3;
    /**
     * Null unless setPopupListener is called, as the popup does; when null, rows get null and the
     * resetHeight calls are skipped.
     */
    PopupListener _popupListener;


    public SubscriptionListView(@NonNull Context context) {
        super(context);
    }


    public SubscriptionListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionListView(@NonNull Context context, @Nullable AttributeSet attrs, @StyleRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionListView(@NonNull Context context, @Nullable AttributeSet attrs, @StyleRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {

                StoreKitGenericAdapter.GenericViewHolder viewHolder;

                // TITLE_NAME_TYPE and SUBSCRIPTION_MESSAGE get their own views; every other type,
                // SUBSCRIPTION_TYPE included, gets a SubscriptionItemView.
                if (viewType == TITLE_NAME_TYPE) {
                     viewHolder =  new StoreKitGenericAdapter.GenericViewHolder(new SubscriptionTitleItemView(getContext(), _popupListener));
                } else if (viewType == SUBSCRIPTION_MESSAGE) {
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder(new SubscriptionMessageView(getContext(), _popupListener));
                } else {
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder(new SubscriptionItemView(getContext(), _popupListener));
                }
                return viewHolder;
            }
        });
    }

    /**
     * Builds the list only when it is empty and products is non-empty. The header name comes from
     * the first product's title, and products with an empty price are skipped. For example, with
     * three products where one has no price, three rows are inserted at 0 to 2.
     */
    public void setDataset(List<Product> products, ConnectionError connectionError) {
        // The height reset happens even when the guard below then ignores the call.
        if (_popupListener != null){
            _popupListener.resetHeight();
        }
        // A second call while rows are present changes nothing, so results cannot pile up.
        if (_dataset.size() == 0 && products != null && products.size() > 0) {
                List<StoreKitItem> storeKitItems = new ArrayList<>();
                // Needs the first product to carry a title.
                storeKitItems.add(new StoreKitItem(null, products.get(0).getTitle().getName(), TITLE_NAME_TYPE));
                for (Product product : products)
                {
                    if (!TextUtils.isEmpty(product.getPrice()))
                    {
                        StoreKitItem item = new StoreKitItem(product.getId(), product, SUBSCRIPTION_TYPE);
                        storeKitItems.add(item);
                    }
                }
                _dataset.addAll(storeKitItems);
                // The list was empty, so the new rows are announced starting at position 0.
                _genericAdapter.notifyItemRangeInserted(0, storeKitItems.size());
            }
        }


    /**
     * Always ends with exactly two rows: a header with titleName and a message row.
     */
    public void setEmptyDataset(String titleName, String messageToDisplay) {
        List<StoreKitItem> storeKitItems = new ArrayList<>();
        int size = _dataset.size();
        _dataset.clear();
        // The removal is announced with the old size before any insert, so the adapter's positions
        // match the dataset at each step.
        _genericAdapter.notifyItemRangeRemoved(0, size);
        if (_popupListener != null){
            _popupListener.resetHeight();
        }
        storeKitItems.add(new StoreKitItem(null, titleName, TITLE_NAME_TYPE));

        // A null or empty message becomes an empty string in the message row.
        String message = "";
        if (!TextUtils.isEmpty(messageToDisplay)) {
            message = messageToDisplay;
        }

        storeKitItems.add(new StoreKitItem(null, message, SUBSCRIPTION_MESSAGE));
        _dataset.addAll(storeKitItems);
        _genericAdapter.notifyItemRangeInserted(0, _dataset.size());
    }

    public void removeSubscriptionItems(String messageToDisplayAfterSubscription) {
        // Keeps row 0, which setDataset and setEmptyDataset always make the header; the list must
        // not be empty when this is called.
        StoreKitItem titleItem = _dataset.get(0);
        int size = _dataset.size();
        _dataset.clear();
        _genericAdapter.notifyItemRangeRemoved(0, size);
        if (_popupListener != null){
            _popupListener.resetHeight();
        }
        _dataset.add(titleItem);
        _dataset.add(new StoreKitItem(null, messageToDisplayAfterSubscription, SUBSCRIPTION_MESSAGE));
        _genericAdapter.notifyItemRangeInserted(0, _dataset.size());
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // A span count of 1 gives one full-width column.
        _layoutManager = new GridLayoutManager(getContext(), 1);
        return _layoutManager;
    }

    @Override
    public void updateView(Object item) {
    }

    public void setPopupListener(PopupListener popupListener) {
        _popupListener = popupListener;
    }

    /**
     * For n of at least 1, yields n + 1 rows on an empty list; for n of 0 or less, only the height
     * reset happens.
     */
    public void setFakeSubscription(int numberOfFakeProductedWanted) {
        setDataset(createFakeSubscription(numberOfFakeProductedWanted), null);
    }

    private List<Product> createFakeSubscription(int numberOfFakeProductedWanted) {

        List<Product> products = new ArrayList<>();

        // Ids run from 1 to n inclusive, so each fake product and title gets a distinct id.
        for (int i = 1; i <= numberOfFakeProductedWanted; i++) {

            Title title = new Title();
            title.setName("Super Fake Title !");
            title.setId("fakeTitleId_" + i);

            Product product = new Product();
            product.setId("fakeProductId_" + i);
            product.setLabel("fakeLabel_" + i);
            product.setKind(ConnectionGlobals.ProductKind.Subscription);
            product.setSku("com.kioskprod.new.1year");
            product.setSubscribed(false);
            product.setSubscriptionInterval("1 year");
            // A non-empty price, so every fake product passes the price filter in setDataset.
            product.setPrice("0,50\u00a0\u20ac");
            product.setTitle(title);
            products.add(product);
        }
        return products;
    }

}
