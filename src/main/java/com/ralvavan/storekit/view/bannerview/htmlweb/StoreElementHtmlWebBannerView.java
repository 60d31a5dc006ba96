/*
 * Shows a store element as a banner that can lay a web page over the base banner's fixed text and
 * images, falling back to them when the page fails. The constructor builds BannerViewData from the
 * element and sets a click listener. For banner-type elements with a URL it also builds a
 * WebCellView whose client, made by getWebViewClient, is bound to this banner. That client routes
 * page results back: a finished page calls onCellWebViewDisplayFinished unless the AQWebView has
 * flagged an error, and error callbacks call onCellWebViewDisplayError, which hides the web view
 * and shows the fallback views again. Deep links, from a click or from the page, go through the
 * application's deep-link handler, which reports back through onDeepLinkHandled.
 */
package com.ralvavan.storekit.view.bannerview.htmlweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.ScaleType;
import com.ralvavan.utils.DialogUtils;

/**
 * Acts as the web cell's click receiver, as the dialog listener for deep-link handling, and as the
 * completion listener for deep links started by a click on the banner.
 */
public class StoreElementHtmlWebBannerView extends BaseBannerView
        implements OnCellViewClick<WebCellViewModel>, KioskDialogListener, OnDeepLinkHandledListener {

    /**
     * Set only by initWebCellView, which the constructor calls only for banner-type elements with
     * a non-empty URL; otherwise it stays null.
     */
    protected WebCellView _webCellView;
    /**
     * Kept so the click listener can read the view type and onCellWebViewDisplayError can restore
     * the element's own parallax setting.
     */
    public StoreElementHtmlWeb _storeElementHtmlWeb;
    /**
     * Not assigned by this class. getWebViewClient creates a client for each banner, so
     * callbacks go to the banner that owns the web view.
     */
    public static StoreElementHtmlBannerWebClient _storeElementWebViewClient = null;

    public StoreElementHtmlWebBannerView(Context context, final StoreElementHtmlWeb storeElementHtmlWeb) {
        super(context, new BannerViewData(storeElementHtmlWeb.getId(), storeElementHtmlWeb.getUrl(), storeElementHtmlWeb.getHeight(), false, storeElementHtmlWeb.hasParallax(), storeElementHtmlWeb.getParallaxElementIdsList(), storeElementHtmlWeb.getImageIdsList(), storeElementHtmlWeb.getParallaxElementHtml(), ScaleType.FILL));

        _storeElementHtmlWeb = storeElementHtmlWeb;
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle deeplinks
                if (_bannerViewData != null && !TextUtils.isEmpty(_bannerViewData.getLinkId())) {
                    if (_storeElementHtmlWeb.getViewType() == StoreElement.StoreElementViewType.viewTypeExternal) {

                        StoreKitDeepLinkHandlerInterface deepLinkHandlerInterface = StoreKitApplication.getInstance().getDeepLinkHandler();
                        // The dialog listener is set before handleDeepLink so that any question
                        // the handler asks is shown through showInfoDialog on this banner.
                        if (deepLinkHandlerInterface.isUrlDeepLink(Uri.parse(_bannerViewData.getLinkId()))) {
                            deepLinkHandlerInterface.setDialogListener(StoreElementHtmlWebBannerView.this);
                            deepLinkHandlerInterface.handleDeepLink(v.getContext(), Uri.parse(_bannerViewData.getLinkId()), StoreElementHtmlWebBannerView.this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromBanner);
                        }
                        else {
                            // A link that is not a deep link is opened with ACTION_VIEW, so the
                            // system picks an app for the URI.
                            Intent openExternalUrl = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_bannerViewData.getLinkId()));
                            getContext().startActivity(openExternalUrl);
                        }
                    }

                }
            }
        });


        // The web view is added to fill the whole banner; it is made visible and brought to the
        // front once its page finishes.
        if (_storeElementHtmlWeb.getViewType() ==  StoreElement.StoreElementViewType.viewTypeBanner && !TextUtils.isEmpty(storeElementHtmlWeb.getUrl())) {
            initWebCellView(_storeElementHtmlWeb);
            addView(_webCellView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    public void initWebCellView(StoreElementHtmlWeb storeElementHtmlWeb) {

        // The link type starts as unknown and becomes none when the element has an action in the
        // banner; the same flag is passed into the model.
        FeaturedItemInfo.FeaturedItemLinkType featuredType = FeaturedItemInfo.FeaturedItemLinkType.unknown;

        if (storeElementHtmlWeb.hasActionInBanner()) {
            featuredType = FeaturedItemInfo.FeaturedItemLinkType.none;
        }

        _webCellView = new WebCellView(getContext(),null);
        // Each call makes a new client bound to this banner, so page callbacks reach the banner
        // that owns this web view.
        _webCellView.setWebClientListener(getWebViewClient());
        _webCellView.setEnableProgressBar(false);
        _webCellView.setBackgroundColor(Color.WHITE);
        // The item carries the element's id and URL with the web media type, and names this banner
        // as its click receiver, whose onCellViewClick does nothing.
        _webCellView.cellViewUpdated(new CellViewItem<WebCellViewModel>(storeElementHtmlWeb.getId(),
                new WebCellViewModel(
                        featuredType,
                        null,
                        storeElementHtmlWeb.getUrl(),
                        storeElementHtmlWeb.hasActionInBanner(),
                        null),

                FeaturedItemInfo.FeaturedItemMediaType.web,
                 StoreElementHtmlWebBannerView.this));
    }

    /**
     * Builds a fresh client and binds it to this banner with setStoreElementHtmlWeb before
     * returning it, because every client callback reads that reference.
     */
    public StoreElementHtmlBannerWebClient getWebViewClient() {
        StoreElementHtmlBannerWebClient webViewClient = new StoreElementHtmlBannerWebClient();
        webViewClient.setStoreElementHtmlWeb(this);
        return webViewClient;
    }

    @Override
    public void onCellViewClick(CellViewItem<WebCellViewModel> cellViewItem) {
        // do nothing (actions are handled by the web view client)
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no question with the given title and text; the icon id parameter is not
        // used, and 0 is passed in its place.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, title, content,
                getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no),
                dialogListener, null);
    }

    @Override
    public void onDeepLinkHandled(Intent intentToStart) {
        // A null intent means the handler has nothing to start, so nothing happens.
        if (intentToStart != null) {
            getContext().startActivity(intentToStart);
        }
    }

    /**
     * Being a static class, it reaches its banner only through the field set by
     * setStoreElementHtmlWeb, which must be set before the web view delivers any callback.
     */
    public static class StoreElementHtmlBannerWebClient extends WebViewClient implements OnDeepLinkHandledListener {

        StoreElementHtmlWebBannerView _storeElementHtmlWebBannerView;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result = false;

            // Only navigations with a non-zero hit-test type are taken over. Type 0 is
            // WebView.HitTestResult.UNKNOWN_TYPE, so in that case the method returns false and the
            // WebView loads the URL itself. A taken-over URL that is not a deep link is consumed
            // and not loaded.
            if (view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
                result = true;

                StoreKitDeepLinkHandlerInterface deepLinkHandlerInterface = StoreKitApplication.getInstance().getDeepLinkHandler();
                if (deepLinkHandlerInterface.isUrlDeepLink(Uri.parse(url))) {
                    deepLinkHandlerInterface.setDialogListener(_storeElementHtmlWebBannerView);
                    // This client, not the banner, is the completion listener here, and the origin
                    // is marked as coming from a web view.
                    deepLinkHandlerInterface.handleDeepLink(_storeElementHtmlWebBannerView.getContext(), Uri.parse(url), this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromWebView);
                }
            }

            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The page-finished callback also arrives after failed loads, so the AQWebView error
            // flag decides the outcome. Any other WebView type always counts as a success.
            if (view instanceof AQWebView && ((AQWebView)view).isAnErrorOccurred()) {
                _storeElementHtmlWebBannerView.onCellWebViewDisplayError();
            }
            else {
                _storeElementHtmlWebBannerView.onCellWebViewDisplayFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The fallback is shown only when the view is an AQWebView whose error flag is set;
            // for other view types this callback only runs the default handling.
            if (view instanceof AQWebView) {
                if (((AQWebView)view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError();
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (view instanceof AQWebView) {
                if (((AQWebView)view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError();
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the request, so a page with an SSL error
            // is not loaded.
            super.onReceivedSslError(view, handler, error);
            if (view instanceof AQWebView) {
                if (((AQWebView)view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError();
                }
            }
        }

        public StoreElementHtmlWebBannerView _storeElementHtmlWebBannerView() {
            return _storeElementHtmlWebBannerView;
        }

        public void setStoreElementHtmlWeb(StoreElementHtmlWebBannerView storeElementHtmlWeb) {
            this._storeElementHtmlWebBannerView = storeElementHtmlWeb;
        }

        @Override
        public void onDeepLinkHandled(Intent intentToStart) {
            if (intentToStart != null) {
                // Starts the intent from the banner's context, since the client has no context of
                // its own.
                _storeElementHtmlWebBannerView.getContext().startActivity(intentToStart);
            }
        }
    }

    /**
     * Called from the client when a page finishes without an AQWebView error.
     */
    public void onCellWebViewDisplayFinished() {

        // While the page is shown, parallax is disabled. onCellWebViewDisplayError restores the
        // element's setting for the fallback images.
        _bannerViewData.setHasParallax(false);

        _webCellView.setVisibility(View.VISIBLE);
        // bringToFront moves the web view above its sibling views so it is drawn over the banner's
        // base views.
        _webCellView.bringToFront();

        // Each fallback view may be null, so each is hidden only if it exists.
        if (_textViewFixedText != null) {
            _textViewFixedText.setVisibility(View.GONE);
        }

       if (_parallaxedImageDraweeView != null) {
           _parallaxedImageDraweeView.setVisibility(View.GONE);
       }

       if (_simpleDraweeViewFixedImage != null) {
           _simpleDraweeViewFixedImage.setVisibility(View.GONE);
       }

    }

    /**
     * Called from the client on a load error, and also after a finished page if the error flag is
     * set.
     */
    public void onCellWebViewDisplayError() {
        _bannerViewData.setHasParallax(_storeElementHtmlWeb.hasParallax());
        _webCellView.setVisibility(View.GONE);

        if (_textViewFixedText != null) {
            _textViewFixedText.setVisibility(View.VISIBLE);
        }

        if (_parallaxedImageDraweeView != null) {
            _parallaxedImageDraweeView.setVisibility(View.VISIBLE);
        }

        if (_simpleDraweeViewFixedImage != null) {
            _simpleDraweeViewFixedImage.setVisibility(View.VISIBLE);
        }
    }

}
