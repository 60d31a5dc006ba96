package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Answers of the SubscriptionController to the views offering subscriptions.
 */
public interface SubscriptionViewListener {

    /**
     * The subscription offers of a title were got
     */
    void titleSubscriptionsOnGot(String titleId, Title title, List<Product> products, ConnectionError error);

    /**
     * Whether the user already has a subscription of a title
     */
    void isAlreadySubscribedToTitle(String titleId, Product subscriptionProduct, boolean isAlreadySubscribed);

    /**
     * Show or hide the subscription offer
     */
    void displaySubscriptionView(boolean display, String productId);

    /**
     * A subscription was bought; issueIds are the issues it gives
     */
    void onPurchaseCompleted(String requestId, String productId, List<String> issueIds);

    /**
     * A subscription purchase failed
     */
    void onPurchaseFailed(String requestId, String productId, ConnectionError error);
}
