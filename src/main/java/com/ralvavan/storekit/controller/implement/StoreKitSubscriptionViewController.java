package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;

import java.util.List;

/**
 * this class is made to retrieve subscriptions and associate it to a title
 */
public class StoreKitSubscriptionViewController implements SubscriptionViewListener
{
    private static final String SUBSCRIPTION_VIEW_CONTROLLER_DEBUG_TAG = "SubViewController_Debug";

    /**
     * The title ID for the subscription
     */
    private String _titleId;

    /**
     * Listener notified of the subscriptions associated to the title
     */
    private SubscriptionViewListener _viewListener;

    /**
     * Controller retrieving the subscriptions of the title
     */
    private SubscriptionController _subscriptionController;

    public StoreKitSubscriptionViewController(Context context)
    {
        _subscriptionController = SubscriptionController.getInstance(context);
    }

    public void listenToSubscriptions(String titleId, SubscriptionViewListener listener)
    {
        if (_viewListener == null)
        {
            _viewListener = listener;
        }
        // Products are fetched again only when the title changes; repeating the call with the same
        // id does nothing more. Once a title is set, titleId must be non-null because it is
        // compared with equals.
        if (TextUtils.isEmpty(_titleId) || !titleId.equals(_titleId))
        {
            _titleId = titleId;
            initSubscription();
        }
    }

    /**
     * init the subscription by asking the subscription controller to retrieve the products of the title
     */
    private void initSubscription()
    {
        _subscriptionController.retrieveProductsForTitle(_titleId, this);
    }

    /**
     * Uses the title from the last listenToSubscriptions call; the answer comes back through
     * isAlreadySubscribedToTitle(String, Product, boolean).
     */
    public void isAlreadySubscribedToTitle()
    {
        _subscriptionController.isAlreadySubscribedToTitle(_titleId, this);
    }

    /**
     * Called when a purchase is completed, forwards it to the view listener
     *
     * @param requestId
     * @param productId
     * @param issuesFiltered
     */
    @Override
    public void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered)
    {
        _viewListener.onPurchaseCompleted(requestId, productId, issuesFiltered);
    }

    @Override
    public void onPurchaseFailed(String requestId, String messageType, ConnectionError connectionError)
    {

    }

    @Override
    public void titleSubscriptionsOnGot(String titleBundleId, Title title, List<Product> productsList, ConnectionError connectionError)
    {
        // Answers for another title, such as a late reply after the title changed, are dropped, as
        // are errors. connectionError must be non-null here because getType is called on it
        // directly.
        if (!TextUtils.isEmpty(titleBundleId) && (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) && (_titleId.equals(titleBundleId)))
        {
            if (_viewListener != null)
            {
                if((productsList != null) && (productsList.size() > 0))
                {
                    // The view is shown only if at least one product has a non-empty price, so
                    // products that all lack prices hide it as an empty list does.
                    boolean priceAvailable = false;
                    for (Product product :productsList)
                    {
                        if(!TextUtils.isEmpty(product.getPrice()))
                        {
                            priceAvailable = true;
                            break;
                        }
                    }
                    _viewListener.displaySubscriptionView(priceAvailable, "");
                }
                else
                {
                    _viewListener.displaySubscriptionView(false, "");
                }
            }
        }
    }

    @Override
    public void displaySubscriptionView(boolean display, String productId)
    {
        // Not used by this controller
    }

    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean result)
    {
        // Replies for any title other than the current one are ignored.
        if (_titleId.equals(titleId) && _viewListener != null)
        {
            _viewListener.isAlreadySubscribedToTitle(titleId, subscriptionAssociated, result);
        }
    }

    /**
     * Unregisters from the subscription controller so that it stops calling back into this
     * instance.
     */
    public void finish()
    {
        _subscriptionController.removeListener(this);
    }
}
