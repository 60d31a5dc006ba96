/*
 * Base of the page's interactive elements: a FrameLayout that holds a description, builds its
 * content through the subclass's onLoad at most once, passes event-well touches to onElementTouch
 * and sends actions to one listener. A subclass sets _description, then the element is loaded;
 * destroy empties its views and drops the listener, so any action fired after that goes nowhere.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.Map;

/**
 * A piece of page content built from its description: it is loaded once (by the page, or by hand
 * with {@link #loadManually()}), can fire actions and is destroyed with its page.
 */
public abstract class LayoutElement extends FrameLayout {

    protected LayoutElementDescription _description;
    protected AveActionListener _actionListener;
    protected boolean _inFullscreen;
    /**
     * The same instance is returned on every call, so callers and subclasses change its size in
     * place.
     */
    private final Constants.Rect _bounds = new Constants.Rect();
    private boolean _loaded;

    /**
     * Kept in a field so every caller gets the same listener object, which forwards to whichever
     * onElementTouch the subclass overrides.
     */
    private final EventWellLayout.EventWellListener _eventWellListener = new EventWellLayout.EventWellListener() {
        @Override
        public boolean onEventWellTouch(MotionEvent event) {
            return onElementTouch(event);
        }
    };

    public LayoutElement(Context context) {
        super(context);
    }

    public LayoutElementDescription getLayoutElementDescription() {
        return _description;
    }

    public Constants.Rect getBounds() {
        return _bounds;
    }

    public void setInFullscreen(boolean inFullscreen) {
        _inFullscreen = inFullscreen;
    }

    public void setOnActionListener(AveActionListener listener) {
        _actionListener = listener;
    }

    public EventWellLayout.EventWellListener getEventWellListener() {
        return _eventWellListener;
    }

    /**
     * Builds the content once.
     */
    public void loadManually() {
        // The flag is set before onLoad runs, so a call made again, even from inside onLoad, does
        // not build the content twice.
        if (!_loaded) {
            _loaded = true;
            onLoad();
        }
    }

    public void destroy() {
        removeAllViews();
        // Clearing the listener makes any later fireAction a no-op.
        _actionListener = null;
    }

    protected void fireAction(String action, Map<String, Object> data) {
        if (_actionListener != null) {
            _actionListener.onAveAction(action, data);
        }
    }

    protected abstract void onLoad();

    protected boolean onElementTouch(MotionEvent event) {
        // By default touches are not consumed; subclasses return true to keep them.
        return false;
    }
}
