/*
 * Turns shared links into Intents for the store kit screens. handleDeepLink stores the context and
 * Uri in fields and builds an Intent from the Uri host through the application's intent factory.
 * For links from outside the app it adds task flags, then always reports the result, possibly
 * null, to the listener. An issue host leads to a detail screen built from the issue_id parameter.
 * A storemodel host leads to the store model screen with id and lang extras.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.DialogUtils;

public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {

    /**
     * Recognised hosts and their query parameter keys; getIntent and isUrlDeepLink must stay in
     * agreement on the host values.
     */
    public static final String SOCIAL_SHARING_ISSUE_HOST_KEY = "issue";
    public static final String SOCIAL_SHARING_ISSUE_ID_PARAM_KEY = "issue_id";

    public static final String SOCIAL_SHARING_STORE_MODEL_HOST_KEY = "storemodel";
    public static final String SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY = "id";
    public static final String SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY = "lang";

    /**
     * Set on each handleDeepLink call and read by getIntent, getDetailIntentForModel and
     * showPopup, so those methods depend on a prior handleDeepLink call.
     */
    protected Context _context;
    protected Uri _uri;

    protected KioskDialogListener _dialogListener;

    @Override
    public void handleDeepLink(Context context, Uri uri, OnDeepLinkHandledListener listener,
                               DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {

        _context = context;
        _uri = uri;

        Intent intentToStart = null;
        // A null Uri or an empty host skips Intent creation, and the listener then receives null.
        if (_uri != null) {
            if (!TextUtils.isEmpty(_uri.getHost())) {
                intentToStart = getIntent(intentToStart);
            }

        }
        if (intentToStart != null) {
            addFlagsToIntent(intentToStart, deepLinkOrigin);
        }

        // The listener is notified even when no Intent was built, so the caller can handle the
        // null case.
        if (listener != null) {
            listener.onDeepLinkHandled(intentToStart);
        }
    }

    protected void addFlagsToIntent(Intent intentToStart, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {

        // Only external links start a fresh task, cleared of existing activities; other origins
        // keep the current back stack. A null origin throws here, because Java switches on enums
        // cannot take null.
        switch (deepLinkOrigin) {
            case deepLinkFromExternal:
                intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                break;
        }

    }

    protected Intent getIntent(Intent intentToStart) {
        StoreKitIntentFactoryInterface intentFactory = getIntentFactoryInterface();
        // Unknown hosts leave intentToStart as passed in, and handleDeepLink passes null.
        switch (_uri.getHost()) {
            case SOCIAL_SHARING_ISSUE_HOST_KEY:
                intentToStart = getDetailIntentForModel(intentFactory,SOCIAL_SHARING_ISSUE_ID_PARAM_KEY,Issue.class);
                break;
            case SOCIAL_SHARING_STORE_MODEL_HOST_KEY:
                intentToStart = intentFactory.getStoreModelActivityIntent(_context);
                // The id is stored under a literal extra key, while lang reuses its query key as
                // the extra name.
                intentToStart.putExtra("EXTRA_STOREMODEL_KEY",
                        StoreKitDeepLinkUtils.getIntentParamFromUrl(SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY, _uri));
                intentToStart.putExtra(SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY,
                        StoreKitDeepLinkUtils.getIntentParamFromUrl(SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY, _uri));
                break;
            default:
                break;
        }
        return intentToStart;
    }

    @NonNull
    protected Intent getDetailIntentForModel(StoreKitIntentFactoryInterface intentFactory, String modelParam, Class modelClass) {
        // The utility copies the model id parameter from the Uri into the Intent, and
        // EXTRA_ITEM_CLASS tells the detail screen which model type that id refers to, Issue for
        // the issue host.
        Intent intentToStart = intentFactory.getDetailActivityIntent(_context);
        StoreKitDeepLinkUtils.setDetailIntentParamFromLink(intentToStart, _uri, modelParam);
        intentToStart.putExtra("EXTRA_ITEM_CLASS", modelClass);
        return intentToStart;
    }

    @Override
    public StoreKitIntentFactoryInterface getIntentFactoryInterface() {
        return StoreKitApplication.getInstance().getIntentFactory();
    }

    @Override
    public void setDialogListener(KioskDialogListener dialogListener) {
        _dialogListener = dialogListener;
    }

    @Override
    public boolean isUrlDeepLink(Uri uri) {
        String host;
        host = uri.getHost();
        // Accepts only the two hosts getIntent handles; uri must not be null.
        return !TextUtils.isEmpty(host) && (host.equals(StoreKitDeepLinkHandler.SOCIAL_SHARING_ISSUE_HOST_KEY) || host.equals(StoreKitDeepLinkHandler.SOCIAL_SHARING_STORE_MODEL_HOST_KEY));
    }


    protected void showPopup(String title, String text) {
        // Uses the context saved by handleDeepLink, so it is valid only after a link has been
        // handled.
        DialogUtils.showSimpleDialog(_context, R.style.ThemeLightAlertDialog, 0, title, text, null);
    }
}
