package com.ralvavan.dp.kioskwidgets.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view that remembers whether its page finished loading and whether a load error occurred.
 * When not navigable it leaves touches to its parent, so a tap acts on the cell holding it.
 */
public class AQWebView extends WebView {

    private boolean _navigable = true;
    private boolean _pageFinished;
    private boolean _anErrorOccurred;

    public AQWebView(Context context) {
        super(context);
        init();
    }

    public AQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AQWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        _pageFinished = false;
        _anErrorOccurred = false;
        super.loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return _navigable && super.onTouchEvent(event);
    }

    public boolean isNavigable() {
        return _navigable;
    }

    public void setNavigable(boolean navigable) {
        _navigable = navigable;
    }

    public boolean isPageFinished() {
        return _pageFinished;
    }

    public void setPageFinished(boolean pageFinished) {
        _pageFinished = pageFinished;
    }

    public boolean isAnErrorOccurred() {
        return _anErrorOccurred;
    }

    public void setAnErrorOccurred(boolean anErrorOccurred) {
        _anErrorOccurred = anErrorOccurred;
    }
}
