/*
 * Shows the subscription layout inside an AlertDialog and runs the same request flow as the
 * activity, acting as both the controller's listener and the list's PopupListener. showPopup must
 * come before setTitleId, because it builds the views that retrieveSubscriptions and the callbacks
 * write to. The window opens at a fixed fraction of the screen. Rows then report their heights
 * through setNewHeight, and the window is resized to the total plus a margin until it reaches that
 * size, after which it stays there until resetHeight. A static flag lets only one popup be open at
 * a time; dismissing clears it and unregisters the listener.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.subscription.itemview.PopupListener;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;

import java.util.List;

public class SubscriptionPopupView implements SubscriptionViewListener, PopupListener {
    /**
     * Window size as a fraction of the display. On a 1080x1920 portrait screen, 0.75 and 0.5 give
     * 810 by 960 pixels; landscape uses 0.5 width and 0.8 height.
     */
    public static final double POPUP_WIDTH_PORTRAIT = 0.75;
    public static final double POPUP_HEIGHT_PORTRAIT = 0.5;
    public static final double POPUP_WIDTH_LANDSCAPE = 0.5;
    public static final double POPUP_HEIGHT_LANDSCAPE = 0.8;
    /**
     * In dips; converted to pixels and added under the summed row heights.
     */
    public static final int DEFAULT_BOTTOM_MARGIN = 40;
    /**
     * Static, so it is shared by every instance: set by showPopup and cleared when any dialog is
     * dismissed.
     */
    private static boolean _alreadyOpened = false;
    /**
     * Once true, setNewHeight ignores reports until resetHeight clears it.
     */
    boolean _dontTouchHeight = false;
    int _popupWidth;
    /**
     * Sum of the row heights reported since the last reset; _maxPopupHeight caps the window.
     */
    int _popupHeight;
    int _maxPopupHeight;
    private Context _context;
    private AlertDialog _popup;
    private String _titleId;
    private String _titleName;
    private SubscriptionController _subscriptionController;
    private SubscriptionListView _listview;
    private LinearLayout _progressBarLayout;
    private RelativeLayout _noConnection;
    private TextView _alertText;
    private FrameLayout _globalProgressBarLayout;

    public SubscriptionPopupView(Context context) {
        _context = context;
    }

    public void showPopup() {
        // While another popup is open, this call does nothing.
        if (_alreadyOpened) {
            return;
        }
        _alreadyOpened = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
        LayoutInflater mInflater = LayoutInflater.from(_context);

        View container = mInflater.inflate(R.layout.subscription_view, null);

        dialogBuilder.setView(container);
        // show() comes before the window calls below because they need the dialog's window.
        _popup = dialogBuilder.show();
        _popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _alreadyOpened = false;
                _subscriptionController.removeListener(SubscriptionPopupView.this);
            }
        });

        // The transparent window background leaves only the inflated layout's own background
        // visible.
        _popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        _popup.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double popupWidth = POPUP_WIDTH_PORTRAIT;
        double popupHeight = POPUP_HEIGHT_PORTRAIT;
        if (_context.getResources().getBoolean(R.bool.app_is_landscape)) {
            popupWidth = POPUP_WIDTH_LANDSCAPE;
            popupHeight = POPUP_HEIGHT_LANDSCAPE;
        }


        // The fractions are truncated to whole pixels.
        int width = (int) (displayMetrics.widthPixels * popupWidth);
        int height = (int) (displayMetrics.heightPixels * popupHeight);

        _popupWidth = width;
        _maxPopupHeight = height;
        // The window opens at full size, and the accumulated height restarts at 0 for the reports
        // that follow.
        _popupHeight = 0;

        _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
        _popup.getWindow().setGravity(Gravity.CENTER);

        _progressBarLayout = (LinearLayout) container.findViewById(R.id.progress_bar_layout);

        // The spinner area is given the full height so it fills the window while loading.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _maxPopupHeight);
        _progressBarLayout.setLayoutParams(layoutParams);
        _noConnection = (RelativeLayout) container.findViewById(R.id.alert);
        _alertText = (TextView) container.findViewById(R.id.alert_text);
        _listview = (SubscriptionListView) container.findViewById(R.id.subscriptions_list);
        // Links the list's rebuilds and rows to the height methods below.
        _listview.setPopupListener(this);
        _globalProgressBarLayout = (FrameLayout) container.findViewById(R.id.global_progress_bar_layout);


    }

    @Override
    public void setNewHeight(int height) {
        if (_dontTouchHeight) {
            return;
        }
        _popupHeight += height;
        if (_popupHeight + Pixels.convertDipsToPixels(DEFAULT_BOTTOM_MARGIN) < _maxPopupHeight) {
            _popup.getWindow().setLayout(_popupWidth, _popupHeight + Pixels.convertDipsToPixels(DEFAULT_BOTTOM_MARGIN));
        } else {
            _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
            _dontTouchHeight = true;
        }
    }

    @Override
    public void applyMaxHeight() {
        // Jumps straight to the maximum and stops further growth until resetHeight.
        _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
        _dontTouchHeight = true;
    }

    @Override
    public void resetHeight() {
        // Leaves the window size unchanged; only the next setNewHeight calls resize it, counting
        // from 0.
        _popupHeight = 0;
        _dontTouchHeight = false;
    }

    /**
     * Starts the request, so it needs the views from showPopup.
     */
    public void setTitleId(String titleId) {
        _titleId = titleId;
        retrieveSubscriptions();
    }

    private void retrieveSubscriptions() {
        _subscriptionController = SubscriptionController.getInstance(_context);
        // As in the activity, no connection means the alert is shown and nothing is requested; an
        // empty title id leaves the spinner showing.
        if (!Internet.checkInternetConnection(_context)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(_context.getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(_titleId)) {
                _subscriptionController.retrieveProductsForTitle(_titleId, this);
            }
        }
    }

    @Override
    public void titleSubscriptionsOnGot(String requestId, Title renewedTitle, final List<Product> products, ConnectionError connectionError) {
    // Every branch is posted to the main thread, whichever thread delivers this callback.
    Handler refresh = new Handler(Looper.getMainLooper());
        // This callback may arrive on any thread, so each branch posts its view changes to the
        // main thread. NoConnectionError, any other non-NoError type, and null or NoError are
        // handled as in the activity.
        if (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    _progressBarLayout.setVisibility(View.GONE);
                    _alertText.setText(_context.getResources().getString(R.string.no_internet_view_text));
                    _noConnection.setVisibility(View.VISIBLE);
                }
            });
        } else if (connectionError != null && connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    _progressBarLayout.setVisibility(View.GONE);
                    _alertText.setText(_context.getResources().getString(R.string.subscription_error_text));
                    _noConnection.setVisibility(View.VISIBLE);
                }
            });
        } else {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    _progressBarLayout.setVisibility(View.GONE);
                    _listview.setVisibility(View.VISIBLE);
                    if (products != null && products.size() > 0) {
                        _listview.setDataset(products, null);
                    } else {
                        if (renewedTitle != null) {
                            _titleName = renewedTitle.getName();
                        }
                        // Inside the Runnable, the popup must be named explicitly as the listener
                        // for the second query.
                        _subscriptionController.isAlreadySubscribedToTitle(_titleId, SubscriptionPopupView.this);
                    }
                }
            });

        }
    }

    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product product, boolean isAlreadySubscribedToTitle) {
        // Unlike titleSubscriptionsOnGot, this updates the list directly on whatever thread calls
        // it.
        String messageToDisplay = _context.getResources().getString(R.string.subscription_not_available_for_this_title);
        if (isAlreadySubscribedToTitle) {
            messageToDisplay = _context.getResources().getString(R.string.subscription_already_subscribed_to_title);
        }
        _listview.setEmptyDataset(_titleName, messageToDisplay);
    }


    @Override
    public void displaySubscriptionView(boolean state, String mainTitleId) {

        // A true state hides the purchase overlay; a false state shows it.
        if (state) {
            _globalProgressBarLayout.setVisibility(View.GONE);
        } else {
            _globalProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchaseFailed(String productId, String transactionId, ConnectionError paramConnectionError) {
        _globalProgressBarLayout.setVisibility(View.GONE);

        // An already-bought subscription gets the fixed message plus optional help text, shown in
        // a dialog on the popup's context.
        if (paramConnectionError.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError) {
            String errorMessage = _context.getResources().getString(R.string.afdptek_restore_subscription_already_bought);

            if (_context.getResources().getBoolean(R.bool.afdptek_public_restore_help_info)) {
                errorMessage += _context.getResources().getString(R.string.afdptek_restore_subscription_already_bought_info);
            }

            DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert,
                    _context.getResources().getString(R.string.error), errorMessage, null);
        } else if (paramConnectionError.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError)
        // Don't display error if it's an UserCancelNoError
        {
            // Every other error type, except a user cancel, shows the controller's own message.
            DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert,
                    _context.getResources().getString(R.string.error), paramConnectionError.getMessage(), null);
        }

    }

    @Override
    public void onPurchaseCompleted(String productId, String transactionId, List<String> nids) {
        _globalProgressBarLayout.setVisibility(View.GONE);

        // Leaves the title row and the controller's post-subscription message; resetHeight runs,
        // so the rows re-measure the window.
        _listview.removeSubscriptionItems(_subscriptionController.messageToDisplayAfterASubscription());
    }
}
