/*
 * Stand-in for the store's billing service (Google Play Billing), which cannot be had here.
 * It answers every purchase as unpaid, showing its refusal over the app as the store's purchase
 * screen would (StoreBillingRefusalActivity), and restores nothing. Only test code may switch it
 * to paid, through the package-private setPaid.
 */
package com.ralvavan.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class StoreBilling {

    public static final String MARKET_NAME = "Store";

    public interface PurchaseListener {
        /**
         * @param productId the product asked for
         * @param orderId id of the store's order, null when unpaid
         * @param paid true if the store took the payment
         */
        void onPurchaseAnswered(String productId, String orderId, boolean paid);
    }

    public interface RestoreListener {
        /**
         * @param productIds the products the store says the user owns
         */
        void onRestoreAnswered(List<String> productIds);
    }

    private static StoreBilling _instance;

    private static volatile boolean _paid = false;

    private final CopyOnWriteArrayList<String> _ownedProducts = new CopyOnWriteArrayList<String>();

    private final AtomicLong _nextOrder = new AtomicLong(1);

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized StoreBilling getInstance() {
        if (_instance == null) {
            _instance = new StoreBilling();
        }
        return _instance;
    }

    /**
     * Test code only: make the stand-in take (true) or refuse (false) the payments
     */
    static void setPaid(boolean paid) {
        _paid = paid;
    }

    public String getMarketName() {
        return MARKET_NAME;
    }

    /**
     * Ask the store to buy a product. The answer comes on the main thread; a refusal is first shown
     * to the user in a screen of the store over the app.
     */
    public void purchase(final Context context, final String productId, final PurchaseListener listener) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_paid) {
                    _ownedProducts.addIfAbsent(productId);
                    listener.onPurchaseAnswered(productId, "order-" + _nextOrder.getAndIncrement(), true);
                } else {
                    context.startActivity(new Intent(context, StoreBillingRefusalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    listener.onPurchaseAnswered(productId, null, false);
                }
            }
        });
    }

    /**
     * Ask the store for the products the user owns. The answer comes on the main thread.
     */
    public void restore(final RestoreListener listener) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRestoreAnswered(new ArrayList<String>(_ownedProducts));
            }
        });
    }

    /**
     * @return true if the store says the user owns the product
     */
    public boolean isOwned(String productId) {
        return _ownedProducts.contains(productId);
    }
}
