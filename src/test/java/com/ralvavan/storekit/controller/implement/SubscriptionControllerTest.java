/*
 * Drives SubscriptionController against the kiosk that KioskTestProgram starts, and records each
 * listener callback in fields of the test instance. Setup asks for the products of title "t-daily"
 * and pumps the looper until the title callback has run, so every test begins with _title and
 * _products filled. The purchase tests call subscribeToProduct, wait for three recorded events,
 * then query isAlreadySubscribedToTitle to check ownership. The paid flag of
 * StoreBillingTestAccess decides whether the purchase completes or fails, and it is reset in a
 * finally block.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.billing.StoreBillingTestAccess;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.detailview.subscription.itemview.PopupListener;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Subscription offer of a title from the stand-in server, bought through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionControllerTest {

    private Context _context;
    private SubscriptionController _controller;
    /**
     * Ordered log of display and purchase callbacks, written as "display <bool>", "completed
     * <requestId>" or "failed <requestId>", which the tests compare by index.
     */
    private final List<String> _events = new ArrayList<String>();
    private final List<Product> _products = new ArrayList<Product>();
    private Title _title;
    private ConnectionError _failure;
    /**
     * Boxed so that null means the subscription check has not answered yet.
     */
    private Boolean _subscribed;

    private final SubscriptionViewListener _listener = new SubscriptionViewListener() {
        @Override
        public void titleSubscriptionsOnGot(String titleId, Title title, List<Product> products, ConnectionError error) {
            _title = title;
            // addAll adds to the list on each call, so the single setup call is what makes the
            // size check of 1 hold.
            _products.addAll(products);
        }

        @Override
        public void isAlreadySubscribedToTitle(String titleId, Product subscriptionProduct, boolean isAlreadySubscribed) {
            _subscribed = isAlreadySubscribed;
        }

        @Override
        public void displaySubscriptionView(boolean display, String productId) {
            _events.add("display " + display);
        }

        @Override
        public void onPurchaseCompleted(String requestId, String productId, List<String> issueIds) {
            _events.add("completed " + requestId);
        }

        @Override
        public void onPurchaseFailed(String requestId, String productId, ConnectionError error) {
            _failure = error;
            _events.add("failed " + requestId);
        }
    };

    @Before
    public void startProgram() throws Exception {
        _context = KioskTestProgram.startKiosk();
        _controller = SubscriptionController.getInstance(_context);
        _controller.retrieveProductsForTitle("t-daily", _listener);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title is set in the same callback that fills _products, so a non-null title
                // also means the products are in.
                return _title != null;
            }
        });
    }

    @Test
    public void subscribingEndsUnpaidWithTheNotPaidMessage() throws Exception {
        assertEquals(1, _products.size());
        assertEquals("9.99 EUR", _products.get(0).getPrice());

        _controller.subscribeToProduct(_products.get(0), _title, _listener);
        // Waiting on a count rather than on one event lets the order of all three be checked
        // afterwards.
        waitForEvents(3);

        assertEquals("display false", _events.get(0));
        assertEquals("failed sub-daily-month", _events.get(1));
        assertEquals("display true", _events.get(2));
        assertEquals(ConnectionError.ConnectionErrorType.NotPaidError, _failure.getType());
        assertEquals(_context.getString(R.string.core_error_not_paid), _failure.getMessage());
        assertSubscribed(false);
    }

    @Test
    public void aPaidSubscriptionIsOwned() throws Exception {
        // The paid flag is cleared in finally so that a timeout in waitForEvents cannot leave it
        // set for later tests.
        StoreBillingTestAccess.setPaid(true);
        try {
            _controller.subscribeToProduct(_products.get(0), _title, _listener);
            waitForEvents(3);
        } finally {
            StoreBillingTestAccess.setPaid(false);
        }

        // Index 1 holds the purchase outcome, between the "display false" and "display true"
        // events.
        assertEquals("completed sub-daily-month", _events.get(1));
        assertSubscribed(true);
    }

    @Test
    public void anOfferOfAThousandShowsItsWholePrice() throws Exception {
        Product offer = _products.get(0);
        // The fetched product's price is overwritten so that the row is rendered with a four-digit
        // amount, which must show as the euro sign with a thousands separator.
        offer.setPrice("1000 EUR");
        // The row has no popup listener; only updateView is exercised.
        SubscriptionItemView row = new SubscriptionItemView(_context, (PopupListener) null);
        row.updateView(offer);

        assertEquals("\u20ac1,000", ((TextView) row.findViewById(R.id.subscription_price)).getText().toString());
    }

    private void assertSubscribed(boolean expected) throws Exception {
        // Cleared first so that the poll below waits for this query's answer and not an earlier
        // one.
        _subscribed = null;
        _controller.isAlreadySubscribedToTitle("t-daily", _listener);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return _subscribed != null;
            }
        });
        assertEquals(expected, _subscribed);
    }

    private void waitForEvents(final int count) throws Exception {
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= so that events arriving beyond the count do not stall the wait.
                return _events.size() >= count;
            }
        });
    }
}
