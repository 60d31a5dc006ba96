/*
 * Offers and sells title subscriptions; one instance per process is built on the application
 * context. Both queries ask the kiosk controller for a title, turn the list of maps under the
 * title's subscriptions metadata into Product objects, and flag each one owned according to the
 * billing store. A purchase notifies every registered listener, not just the caller: each query
 * call also registers its listener, which then keeps hearing purchase events until removeListener
 * is called. The two queries answer only the listener passed to them.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.billing.StoreBilling;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offers the subscriptions of the titles and buys them through the store.
 * The subscriptions of a title are listed by the server in the title's metadatas, under
 * "subscriptions": a list of {id, sku, label, price, interval}. Every listener that asked something
 * hears the answers of the purchases until it is removed.
 */
public class SubscriptionController {

    /**
     * The value under this key must be a List of Maps, or getProducts finds no subscriptions.
     */
    public static final String METADATA_KEY_SUBSCRIPTIONS = "subscriptions";
    /**
     * Keys read inside each subscription map; a missing key leaves that Product field null through
     * asString.
     */
    private static final String PRODUCT_KEY_ID = "id";
    private static final String PRODUCT_KEY_SKU = "sku";
    private static final String PRODUCT_KEY_LABEL = "label";
    private static final String PRODUCT_KEY_PRICE = "price";
    private static final String PRODUCT_KEY_INTERVAL = "interval";

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still build one
     * instance.
     */
    private static SubscriptionController _instance;

    private final Context _context;

    /**
     * Copy-on-write, so the notify loops walk a snapshot and a listener that removes itself during
     * a callback causes no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<SubscriptionViewListener> _listeners = new CopyOnWriteArrayList<SubscriptionViewListener>();

    public static synchronized SubscriptionController getInstance(Context context) {
        if (_instance == null) {
            // The application context is kept so the singleton holds no Activity; the passed
            // context is used only when getApplicationContext gives null.
            Context applicationContext = context.getApplicationContext();
            _instance = new SubscriptionController((applicationContext != null) ? applicationContext : context);
        }
        return _instance;
    }

    private SubscriptionController(Context context) {
        _context = context;
    }

    public void addViewListener(SubscriptionViewListener listener) {
        if (listener != null) {
            // addIfAbsent keeps each listener once, so repeated queries from one view do not
            // duplicate purchase notifications.
            _listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(SubscriptionViewListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Get the subscriptions of a title; the answer comes through titleSubscriptionsOnGot.
     */
    public void retrieveProductsForTitle(final String titleId, final SubscriptionViewListener listener) {
        addViewListener(listener);
        requestTitle(titleId, new TitleAnswer() {
            @Override
            public void onTitle(@Nullable Title title, @NonNull ConnectionError error) {
                // On an error the products are empty even when a title came back; on NoError a
                // null title also gives an empty list, since getProducts handles null.
                List<Product> products = (error.getType() == ConnectionError.ConnectionErrorType.NoError) ? getProducts(title) : new ArrayList<Product>();
                listener.titleSubscriptionsOnGot(titleId, title, products, error);
            }
        });
    }

    /**
     * Tell whether the user owns a subscription of a title; the answer comes through
     * isAlreadySubscribedToTitle with the owned subscription, null if none.
     */
    public void isAlreadySubscribedToTitle(final String titleId, final SubscriptionViewListener listener) {
        addViewListener(listener);
        requestTitle(titleId, new TitleAnswer() {
            @Override
            public void onTitle(@Nullable Title title, @NonNull ConnectionError error) {
                Product subscribed = null;
                // The error is not checked here: a null title yields no products, so the answer is
                // then simply false with a null product.
                for (Product product : getProducts(title)) {
                    if (product.isSubscribed()) {
                        // The first owned subscription in metadata order is reported, even if
                        // several are owned.
                        subscribed = product;
                        break;
                    }
                }
                listener.isAlreadySubscribedToTitle(titleId, subscribed, subscribed != null);
            }
        });
    }

    /**
     * Buy a subscription through the store. The listeners first hear displaySubscriptionView(false)
     * while the store answers, then onPurchaseCompleted or onPurchaseFailed, then
     * displaySubscriptionView(true).
     */
    public void subscribeToProduct(final Product product, final Title title, SubscriptionViewListener listener) {
        addViewListener(listener);
        final String productId = product.getId();
        for (SubscriptionViewListener viewListener : _listeners) {
            viewListener.displaySubscriptionView(false, productId);
        }
        // Same rule as in getProducts: the SKU falls back to the product id when empty, so
        // purchase and isOwned use one key for a product.
        String sku = !TextUtils.isEmpty(product.getSku()) ? product.getSku() : productId;
        StoreBilling.getInstance().purchase(_context, sku, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseAnswered(String sku, String orderId, boolean paid) {
                if (paid) {
                    // Only this Product object is updated; getProducts builds new objects on every
                    // query, so later answers rely on StoreBilling.isOwned.
                    product.setSubscribed(true);
                    for (SubscriptionViewListener viewListener : _listeners) {
                        // Passes the product id, the store's order id and an empty issue list.
                        viewListener.onPurchaseCompleted(productId, orderId, Collections.<String>emptyList());
                    }
                } else {
                    // Any unpaid answer is reported as NotPaidError, whatever the store's reason.
                    ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NotPaidError);
                    for (SubscriptionViewListener viewListener : _listeners) {
                        viewListener.onPurchaseFailed(productId, null, error);
                    }
                }
                // Runs after either branch, so the offer view reappears after success and after
                // failure alike.
                for (SubscriptionViewListener viewListener : _listeners) {
                    viewListener.displaySubscriptionView(true, productId);
                }
            }
        });
    }

    /**
     * @return the message shown once a subscription was bought
     */
    public String messageToDisplayAfterASubscription() {
        return _context.getString(R.string.issuemgr_subscription_done);
    }

    private void requestTitle(String titleId, final TitleAnswer answer) {
        // Only onTitleUpdated is forwarded; the list callback is ignored.
        KioskKitController.getInstance(_context).requestTitleByBundleId(titleId, new KioskKitTitleListener() {
            @Override
            public void onTitlesUpdated(List<Title> titles, ConnectionError error) {
            }

            @Override
            public void onTitleUpdated(Title title, ConnectionError error) {
                // A null error becomes the NoError instance, so callbacks can call getType without
                // a null check.
                answer.onTitle(title, (error != null) ? error : ConnectionErrorFactory.getInstance(_context).getNoError());
            }
        });
    }

    /**
     * @return the subscriptions the server lists for a title; a subscription is subscribed when
     * the store says the user owns it
     */
    @NonNull
    private List<Product> getProducts(@Nullable Title title) {
        List<Product> products = new ArrayList<Product>();
        // A null title, null metadata or a missing key gives an empty list.
        Object subscriptions = (title != null && title.getMetaDatas() != null) ? title.getMetaDatas().get(METADATA_KEY_SUBSCRIPTIONS) : null;
        if (subscriptions instanceof List) {
            for (Object item : (List<?>) subscriptions) {
                // Entries that are not maps are skipped: a list holding one map and one string
                // gives one product.
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<?, ?> map = (Map<?, ?>) item;
                Product product = new Product();
                product.setId(asString(map.get(PRODUCT_KEY_ID)));
                product.setSku(asString(map.get(PRODUCT_KEY_SKU)));
                product.setLabel(asString(map.get(PRODUCT_KEY_LABEL)));
                product.setPrice(asString(map.get(PRODUCT_KEY_PRICE)));
                product.setSubscriptionInterval(asString(map.get(PRODUCT_KEY_INTERVAL)));
                product.setKind(ConnectionGlobals.ProductKind.Subscription);
                product.setTitle(title);
                String sku = !TextUtils.isEmpty(product.getSku()) ? product.getSku() : product.getId();
                product.setSubscribed(StoreBilling.getInstance().isOwned(sku));
                products.add(product);
            }
        }
        return products;
    }

    private static String asString(Object value) {
        // Non-string values are converted with toString, so a numeric price 4.99 becomes "4.99".
        return (value != null) ? value.toString() : null;
    }

    private interface TitleAnswer {
        void onTitle(@Nullable Title title, @NonNull ConnectionError error);
    }
}
