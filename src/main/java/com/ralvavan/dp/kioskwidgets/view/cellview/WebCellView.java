/*
 * Shows one web cell. Its WebView is either taken from WebViewManager's cache by the item id or
 * inflated fresh. A Fresco preview image and an optional spinner sit over it until the page loads
 * or the preview is tapped away. cellViewUpdated is the entry point: it stores the item, gets the
 * web view and installs a WebViewClient that tracks the finished and error state and forwards
 * callbacks to the listener from setWebClientListener. It then loads the media URL. On detach the
 * web view goes back to the cache, and the next update for the same id re-parents it through
 * refreshHierarchy.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.cache.WebViewManager;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemParallaxedListener;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CustomSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.Internet;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;

public class WebCellView extends GenericCellView<WebCellViewModel> implements FeaturedItemParallaxedListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Either the cached web view for the current item or the one inflated from the layout; null
     * until cellViewUpdated runs for a web item.
     */
    protected AQWebView _webView;
    /**
     * Preview image view; brought in front of the web view when the item has image ids, and
     * removed from this layout on tap or when it has none.
     */
    protected CustomSimpleDraweeView _sdvTemp;
    private CellViewItem<WebCellViewModel> _cellViewItem;
    private GestureDetector _gestureDetector;
    /**
     * Outside listener; the internal WebViewClient calls it after updating its own state, and it
     * is read at callback time, so it can be set before or after cellViewUpdated.
     */
    private WebViewClient _webViewClient;
    private ProgressBar _spinner;
    /**
     * Read only in loadSpinner, so a change affects only spinners created afterwards.
     */
    private boolean _enableProgressBar = true;

    protected boolean _isWebViewOnPause = false;
    /**
     * Set by the page finished callback, or copied from a cached web view in refreshHierarchy.
     */
    protected boolean _isPageFinished = false;
    protected boolean _isVisible = false;
    protected boolean _isRunningThrough = false;
    private Drawable _defaultImageDrawable;

    public AQWebView getWebView() {
        return _webView;
    }

    /**
     * The drawable must be stored before buildUI, which reads it to set the placeholder.
     */
    public WebCellView(Context context, Drawable defaultImageDrawable) {
        super(context);
        _defaultImageDrawable = defaultImageDrawable;
        buildUI();
    }

    public boolean isVisible(){
        return _isVisible;
    }

    public WebCellView(Context context) {
        this(context, null);
    }

    protected void buildUI() {

        _sdvTemp = new CustomSimpleDraweeView(getContext());

        _sdvTemp.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (_defaultImageDrawable != null) {
            _sdvTemp.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
            if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
                _sdvTemp.setPlaceholderBackgroundEnabled(true);
            }
        }

        addView(_sdvTemp);

        // Registering the double tap listener is what lets onSingleTapConfirmed be delivered.
        _gestureDetector = new GestureDetector(getContext(), this);
        _gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Precondition: isPreviewAvailable() is true, otherwise get(0) fails. Only the first image id
     * is used, requested at screen width with -1 as the height and the FILL operation.
     * bringToFront raises it above the web view and spinner, and a tap removes it to reveal the
     * page.
     */
    private void loadPreviewImage() {

        List<String> imageIds = new ArrayList<String>();
        imageIds.add(_cellViewItem.getData().getMediaImageIds().get(0));
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        String url = CoverManager.getInstance(getContext()).getImageURL(new Point(displayMetrics.widthPixels, -1), imageIds, null, ConnectionHelper.KyashuOperation.FILL);

        _sdvTemp.setImageURI(Uri.parse(url));

        _sdvTemp.bringToFront();

        _sdvTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(_sdvTemp);
            }
        });
    }

    @Override
    public void cellViewUpdated(CellViewItem<WebCellViewModel> cellViewItem) {
        _cellViewItem = cellViewItem;

        // Items of any other media type leave the view unchanged.
        if (_cellViewItem.getMediaType() == FeaturedItemInfo.FeaturedItemMediaType.web) {
            _webView = (AQWebView) WebViewManager.getInstance().getWebView(cellViewItem.getId());
            final String url = cellViewItem.getData().getMediaSrc();

            // A cache miss inflates the layout into this view and shows a spinner; a hit is moved
            // in by refreshHierarchy without a spinner.
            if (_webView == null) {
                String infService = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
                li.inflate(R.layout.featured_item_pager_web_layout, this, true);
                _webView = (AQWebView) findViewById(R.id.featured_item_web);
                _webView.setAlpha(1f);

                loadSpinner();
            } else {
                refreshHierarchy();
            }

                // A fresh client is installed on every update, so a cached web view stops calling
                // the client of the item it showed before.
                _webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        _isPageFinished = true;
                        _webView.setPageFinished(true);
                        // Dropping alpha to 0 and then animating to 1 over 300 ms fades the loaded
                        // page in.
                        _webView.setAlpha(0f);
                        _webView.setVisibility(View.VISIBLE);
                        // _spinner is null when the web view came from the cache and no spinner
                        // was created.
                        if (_spinner != null) {
                            _spinner.setVisibility(View.GONE);
                        }
                        _webView.animate().alpha(1f).setDuration(300).setListener(null);

                        if (_webViewClient != null) {
                            _webViewClient.onPageFinished(view, url);
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        setWebViewErrorState(_webView);
                        if (_webViewClient != null) {
                            _webViewClient.onReceivedSslError(view, handler, error);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        // Only failures of the main media URL mark an error; failed subresources
                        // are ignored and not forwarded.
                        if (_cellViewItem != null && request.getUrl() != null && request.getUrl().toString().equals(_cellViewItem.getData().getMediaSrc())) {
                            setWebViewErrorState(_webView);
                            if (_webViewClient != null) {
                                _webViewClient.onReceivedHttpError(view, request, errorResponse);
                            }
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        if (_cellViewItem != null && request.getUrl() != null && request.getUrl().toString().equals(_cellViewItem.getData().getMediaSrc())) {
                            setWebViewErrorState(_webView);
                            if (_webViewClient != null) {
                                _webViewClient.onReceivedError(view, request, error);
                            }
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Legacy variant of the error callback; the same rule applies, comparing
                        // failingUrl with the media source.
                        if (_cellViewItem != null && !TextUtils.isEmpty(failingUrl) && failingUrl.equals(_cellViewItem.getData().getMediaSrc())) {
                            setWebViewErrorState(_webView);
                            if (_webViewClient != null) {
                                _webViewClient.onReceivedError(view, errorCode, description, failingUrl);
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean result = false;
                        if (_webViewClient != null) {
                            result = _webViewClient.shouldOverrideUrlLoading(view, url);
                        }

                        // The URL load is overridden when either the listener or the default
                        // client asks for it.
                        return (result || super.shouldOverrideUrlLoading(view, url));
                    }
                });
            if (isPreviewAvailable())
                loadPreviewImage();
            else
                removeView(_sdvTemp);

            // The web view is navigable only when the item has no link type.
            _webView.setNavigable(FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType()));

            // Runs for cached web views too, so the media URL is loaded again even if it had
            // finished.
            _webView.loadUrl(url);

        }
    }

    /**
     * Marks the web view as errored, passing the result of the connectivity check as the flag.
     */
    public void setWebViewErrorState(AQWebView webView){
        webView.setAnErrorOccurred(Internet.checkInternetConnection(webView.getContext()));
    }

    /**
     * A view can have only one parent, so the cached web view is detached before it is added.
     * Index 0 keeps it beneath the preview and spinner. When the cached page had already finished,
     * the listener is told at once rather than waiting for a callback.
     */
    protected void refreshHierarchy() {
        final ViewGroup vg = (ViewGroup) _webView.getParent();
        if (vg != null) {
            vg.removeView(_webView);
        }
        addView(_webView, 0);
        _isPageFinished = _webView.isPageFinished();
        if (_webViewClient != null && _isPageFinished) {
            _webViewClient.onPageFinished(_webView, _cellViewItem.getData().getMediaSrc());
        }
    }

    /**
     * Hands the web view back to the cache under the item id so a later cellViewUpdated for the
     * same id reuses it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_cellViewItem != null && _webView != null)
            WebViewManager.getInstance().cacheWebView(_cellViewItem.getId(), _webView);
    }

    /**
     * True only with an item whose image id list is non-null and non-empty.
     */
    private boolean isPreviewAvailable() {
        return _cellViewItem != null && _cellViewItem.getData().getMediaImageIds() != null && !_cellViewItem.getData().getMediaImageIds().isEmpty();
    }

    /**
     * Shows only the loading spinner; the item itself is not stored.
     */
    @Override
    public void cellViewUpdatedTemp(CellViewItem<WebCellViewModel> cellViewItem) {
        loadSpinner();
    }

    /**
     * _spinner is replaced on every call but added to the layout only when enabled, so
     * onPageFinished may hide a spinner that was never shown. When added, it is a 60 dp square,
     * centered and 85% opaque.
     */
    private void loadSpinner() {
        _spinner = new ProgressBar(getContext());
        if (_enableProgressBar) {
            RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(60),
                    Pixels.convertDipsToPixels(60));
            spinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            _spinner.setLayoutParams(spinnerLayoutParams);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                _spinner.setAlpha(0.85f);
            }

            addView(_spinner);
        }
    }

    @Override
    public void parallaxeFeaturedItemInPager(View parentView, float positionOffset) {

    }

    /**
     * With no link type, every event that reaches here reports a click and returns false, so the
     * view does not claim the gesture. Otherwise the gesture detector decides, falling back to the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        if (FeaturedItemInfo.FeaturedItemLinkType.none.equals(_cellViewItem.getData().getMediaLinkType())) {
            _cellViewItem.getCellViewListener().onCellViewClick(_cellViewItem);
            handled = false;
        } else {
            //Gérer le unique tap
            handled = _gestureDetector.onTouchEvent(ev);

            if (!handled) {
                handled = super.onTouchEvent(ev);
            }
        }
        return handled;
    }

    /**
     * Called only after the double tap timeout passes with no second tap, so a double tap does not
     * report a click.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        _cellViewItem.getCellViewListener().onCellViewClick(_cellViewItem);
        return true;
    }

    /**
     * Returning true on down makes the detector report the event as handled, so the rest of the
     * gesture keeps arriving and a single tap can be confirmed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Double taps are not consumed and report no click.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public WebViewClient getWebClientListener() {
        return _webViewClient;
    }

    public void setWebClientListener(WebViewClient webClientListener) {
        _webViewClient = webClientListener;
    }

    public boolean isEnableProgressBar() {
        return _enableProgressBar;
    }

    public void setEnableProgressBar(boolean enableProgressBar) {
        this._enableProgressBar = enableProgressBar;
    }

    /**
     * Only pauses here; resuming is left to callers of setWebViewIsVisible(true).
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility != View.VISIBLE) {
            setWebViewIsVisible(false);
        }
    }

    /**
     * With no web view yet, only the flags change.
     */
    public void setWebViewIsVisible(boolean isVisible){
        _isVisible = isVisible;
        _isWebViewOnPause = !isVisible;
        if (_webView != null && !_isVisible) {
            _webView.onPause();
        } else if (_webView != null && _isVisible) {
            _webView.onResume();
        }
    }
}
