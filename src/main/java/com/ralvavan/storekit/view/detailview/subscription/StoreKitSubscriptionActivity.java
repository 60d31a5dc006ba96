/*
 * Shows the subscription offers for one title as a full screen. It reads the title id from the
 * intent extras, inflates the subscription layout into the collapsable container, and asks the
 * shared SubscriptionController for that title's products, passing itself as the listener.
 * titleSubscriptionsOnGot then shows either an alert panel or the list. When there are no
 * products, a second query to isAlreadySubscribedToTitle picks the message shown under the title
 * name. Purchase callbacks hide the full-screen progress overlay, then either show an error dialog
 * or replace the offers with a post-purchase message.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;

import java.util.List;

/**
 * <p>Subscription activity</p>
 * <p>This is a generic activity displaying all subscription for a specific {@link com.ralvavan.dp.kioskkit.model.Title}.</p>
 * <p/>
 * <p>How do you call this activity ?
 * <pre><code>
 * Intent intent = new Intent(context, StoreKitSubscriptionActivity.class);
 * Bundle bundle = new Bundle();
 * bundle.putString("subscription.titleid.key", "titleId");
 * intent.putExtras(bundle);
 * context.startActivity(intent);
 * </code></pre>
 * <p>(titleId is a title id)</p>
 */

public class StoreKitSubscriptionActivity extends StoreKitCollapsableActivity implements SubscriptionViewListener {

    /**
     * Taken from the "subscription.titleid.key" extra; stays null when the intent has no extras,
     * and then no request is sent.
     */
    private String _titleId;
    /**
     * Set only when the product list comes back empty, just before the second query, so
     * isAlreadySubscribedToTitle can show it in the header row; it stays null if the renewed title
     * was null.
     */
    private String _titleName;
    /**
     * Assigned in retrieveSubscriptions during onCreate, so onStop and the purchase callbacks find
     * it set.
     */
    private SubscriptionController _subscriptionController;
    private SubscriptionListView _listview;
    private LinearLayout _progressBarLayout;
    private RelativeLayout _noConnection;
    private TextView _alertText;
    private FrameLayout _globalProgressBarLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces portrait unless the resources mark the app as a landscape app.
        if (!getResources().getBoolean(R.bool.app_is_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _titleId = bundle.getString("subscription.titleid.key");
        }

        // buildUI must run first because retrieveSubscriptions and the callbacks write to the
        // views it looks up.
        buildUI();
        retrieveSubscriptions();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches this activity from the shared controller so its callbacks no longer reach a
        // stopped screen.
        _subscriptionController.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    // No parent declared: Up goes back to the screen that opened the offers.
                    return super.onOptionsItemSelected(item);
                }
                // If the parent activity belongs to another task, a fresh back stack is built from
                // the manifest parents; otherwise the existing task is unwound up to the parent.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildUI() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot true, the layout becomes a child of the container, so the activity's
        // findViewById calls below can reach its views.
        inflater.inflate(R.layout.subscription_view, getContainer(), true);

        LinearLayout subscriptionLayout = (LinearLayout) findViewById(R.id.subscription_view);
        subscriptionLayout.setBackgroundColor(getResources().getColor(R.color.app_solid_background));

        _progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
        _noConnection = (RelativeLayout) findViewById(R.id.alert);
        _alertText = (TextView) findViewById(R.id.alert_text);
        _listview = (SubscriptionListView) findViewById(R.id.subscriptions_list);

        _globalProgressBarLayout = (FrameLayout) findViewById(R.id.global_progress_bar_layout);
    }

    private void retrieveSubscriptions() {
        _subscriptionController = SubscriptionController.getInstance(this);
        // With no connection, the spinner is swapped for the alert panel and no request is sent;
        // the list stays hidden.
        if (!Internet.checkInternetConnection(getBaseContext())) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            // With a null or empty title id, nothing is requested and the spinner stays visible.
            if (!TextUtils.isEmpty(_titleId)) {
                _subscriptionController.retrieveProductsForTitle(_titleId, this);
            }
        }
    }

    @Override
    public void titleSubscriptionsOnGot(String requestId, Title renewedTitle, final List<Product> products, ConnectionError connectionError) {
        // There are three outcomes. NoConnectionError shows the no-internet text. Any other error
        // type except NoError shows the generic error text. A null error or NoError shows the
        // list.
        if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else if (connectionError != null && connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.subscription_error_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            _progressBarLayout.setVisibility(View.GONE);
            _listview.setVisibility(View.VISIBLE);
            // setDataset only fills an empty list, so a repeated result adds no duplicate rows.
            if (products != null && products.size() > 0) {
                _listview.setDataset(products, null);
            } else {
                if (renewedTitle != null) {
                    _titleName = renewedTitle.getName();
                }
                // The answer comes back through isAlreadySubscribedToTitle below, which builds the
                // header and message rows.
                _subscriptionController.isAlreadySubscribedToTitle(_titleId, this);
            }
        }
    }

    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product product, boolean isAlreadySubscribedToTitle) {
        // The default text says no subscription is available; it is replaced only when the user
        // already has one.
        String messageToDisplay = getResources().getString(R.string.subscription_not_available_for_this_title);
        if (isAlreadySubscribedToTitle){
            messageToDisplay = getResources().getString(R.string.subscription_already_subscribed_to_title);
        }
        // Clears the list and rebuilds it as two rows: the stored title name and the chosen
        // message.
        _listview.setEmptyDataset(_titleName, messageToDisplay);
    }


    @Override
    public void displaySubscriptionView(boolean state, String mainTitleId) {

        // A true state hides the overlay that covers the screen during a purchase; a false state
        // shows it.
        if (state) {
            _globalProgressBarLayout.setVisibility(View.GONE);
        } else {
            _globalProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchaseFailed(String productId, String transactionId, ConnectionError paramConnectionError)
    {
        _globalProgressBarLayout.setVisibility(View.GONE);

        // An already-bought subscription gets a fixed message, and extra help text is appended
        // when the boolean resource is true.
        if (paramConnectionError.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError)
        {
            String errorMessage = getResources().getString(R.string.afdptek_restore_subscription_already_bought);

            if (getResources().getBoolean(R.bool.afdptek_public_restore_help_info))
            {
                errorMessage += getResources().getString(R.string.afdptek_restore_subscription_already_bought_info);
            }

            DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert,
                    getResources().getString(R.string.error), errorMessage, null);
        }
        else if (paramConnectionError.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError)
            // Don't display error if it's an UserCancelNoError
        {
            // Every other error type, except a user cancel, shows the controller's own error
            // message.
            DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert,
                    getResources().getString(R.string.error), paramConnectionError.getMessage(), null);
        }

    }

    @Override
    public void onPurchaseCompleted(String productId, String transactionId, List<String> nids)
    {
        _globalProgressBarLayout.setVisibility(View.GONE);

        // Keeps only the title row and replaces the offers with the message the controller gives
        // after a subscription.
        _listview.removeSubscriptionItems(_subscriptionController.messageToDisplayAfterASubscription());
    }
}
