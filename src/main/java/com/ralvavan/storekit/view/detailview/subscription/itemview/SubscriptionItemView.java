/*
 * Card in the subscription popup that shows one Product's interval and price and lets the user
 * subscribe to it. The base constructor calls buildUI, which registers this view with the
 * SubscriptionController singleton, inflates the card layout and wires the subscribe button.
 * updateView fills the labels and stores the Product in _data, which the click handlers read.
 * After a subscribe request the controller calls back into displaySubscriptionView, which
 * re-enables the button or keeps it disabled for the active product.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;

import java.util.List;

public class SubscriptionItemView extends SubscriptionListItemView<Product> implements SubscriptionViewListener {

    private static final boolean SUBSCRIPTION_DEBUG = true;
    private static final String SUBSCRIPTION_DEBUG_TAG = "Subscription_Debug";

    /**
     * Interval keys as returned by Product.getSubscriptionInterval(); getSubscriptionIntervalLabel maps
     * each one to a localized label.
     */
    public static final String SUBSCRIPTION_FOR_7_DAYS = "7 days";
    public static final String SUBSCRIPTION_FOR_1_MONTH = "1 month";
    public static final String SUBSCRIPTION_FOR_3_MONTHS = "3 months";
    public static final String SUBSCRIPTION_FOR_6_MONTHS = "6 months";
    public static final String SUBSCRIPTION_FOR_1_YEAR = "1 year";
    public static final String SUBSCRIPTION_FOR_1_SEASON = "1 season";

    private TextView _subscriptionInterval;
    private TextView _subscriptionPrice;
    private Button _subscribeTo;

    private SubscriptionController _subscriptionController;

    public SubscriptionItemView(Context context, PopupListener popupListener) {
        super(context, popupListener);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        // Chains with defStyleAttr -1 into the three-argument constructor; no PopupListener is set
        // on this path, so no height is reported.
        this(context, attrs, -1);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void buildUI() {
        // Registered as a view listener so the controller can call the SubscriptionViewListener
        // methods below.
        _subscriptionController = SubscriptionController.getInstance(getContext());
        _subscriptionController.addViewListener(this);

        LayoutInflater.from(getContext()).inflate(R.layout.subscription_card_item_view, this, true);

        _subscriptionInterval = (TextView) findViewById(R.id.subscription_interval);
        _subscriptionPrice = (TextView) findViewById(R.id.subscription_price);
        _subscribeTo = (Button) findViewById(R.id.subscribe_to);
        _subscribeTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_data.isSubscribed()) {
                    // Disabled before the request so repeated taps cannot send a second subscribe
                    // while it is pending; displaySubscriptionView enables it again.
                    _subscribeTo.setEnabled(false);
                    _subscriptionController.subscribeToProduct(_data, _data.getTitle(), SubscriptionItemView.this);
                }
            }
        });

        // Reports the card's height after its first layout, but only when the view was built with
        // a PopupListener.
        listenToViewHeight();
    }

    /**
     * Maps an interval key to its localized label by reassigning the parameter; a key matching
     * none of the constants, such as "2 weeks", is returned unchanged.
     */
    private String getSubscriptionIntervalLabel(String subscriptionForKey) {
        Resources rs = getContext().getResources();
        switch (subscriptionForKey) {
            case SUBSCRIPTION_FOR_7_DAYS:
                subscriptionForKey = rs.getString(R.string.popup_subscription_7_days_text);
                break;
            case SUBSCRIPTION_FOR_1_MONTH:
                subscriptionForKey = rs.getString(R.string.popup_subscription_1_month_text);
                break;
            case SUBSCRIPTION_FOR_3_MONTHS:
                subscriptionForKey = rs.getString(R.string.popup_subscription_3_month_text);
                break;
            case SUBSCRIPTION_FOR_6_MONTHS:
                subscriptionForKey = rs.getString(R.string.popup_subscription_6_month_text);
                break;
            case SUBSCRIPTION_FOR_1_YEAR:
                subscriptionForKey = rs.getString(R.string.popup_subscription_1_year_text);
                break;
            case SUBSCRIPTION_FOR_1_SEASON:
                subscriptionForKey = rs.getString(R.string.popup_subscription_1_season_text);
                break;
        }

        return subscriptionForKey;
    }

    @Override
    public void updateView(Product model) {

        _data = model;
        String price = KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), model);
        // Strips a zero fraction only when no digit, dot or comma follows it: "$9.00" becomes "$9"
        // and "1,000.00 €" becomes "1,000 €", while "9.50" is kept and the ",000" of "1,000"
        // survives because a digit follows its ",00".
        price = price.replaceAll("\\.00(?![\\d.,])", "");
        // Same rule for comma decimals: "9,00 €" becomes "9 €".
        price = price.replaceAll(",00(?![\\d.,])", "");
        _subscriptionPrice.setText(price);
        // The localized label fills the popup_subscription_time_text format string.
        _subscriptionInterval.setText(String.format(
                getContext().getResources().getString(R.string.popup_subscription_time_text),
                getSubscriptionIntervalLabel(model.getSubscriptionInterval()))
        );
    }

    /**
     * Left empty: of the controller callbacks implemented here, only displaySubscriptionView
     * changes the card.
     */
    @Override
    public void titleSubscriptionsOnGot(String requestId, Title title, List<Product> products, ConnectionError error) {

    }

    @Override
    public void isAlreadySubscribedToTitle(String requestId, Product subscriptionProduct, boolean isAlreadySubscribed) {

    }

    @Override
    public void onPurchaseCompleted(String requestId, String productTransactionId, List<String> issuesTransactionIDs) {

    }

    @Override
    public void onPurchaseFailed(String requestId, String productTransactionId, ConnectionError connectionError) {

    }

    @Override
    public void displaySubscriptionView(boolean isActive, String actualProductOrWebId) {
        if (isActive) {
            // Active: the button is enabled again and gets a fresh handler that, on a tap for an
            // unsubscribed product, disables the button and drops its own listener before sending
            // the request.
            _subscribeTo.setEnabled(true);
            _subscribeTo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!_data.isSubscribed()) {
                        _subscribeTo.setEnabled(false);
                        _subscribeTo.setOnClickListener(null);
                        _subscriptionController.subscribeToProduct(_data, _data.getTitle(), SubscriptionItemView.this);
                    }
                }
            });
        } else {
            // Inactive: when the reported id equals this card's product id the button is disabled;
            // for other products only the click handler is removed, leaving the enabled state as
            // it was.
            if(!TextUtils.isEmpty(actualProductOrWebId) && _data.getId().equals(actualProductOrWebId)) {
                _subscribeTo.setEnabled(false);
            } else {
                _subscribeTo.setOnClickListener(null);
            }
        }
    }
}
