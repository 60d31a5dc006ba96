/*
 * Builds a full-size FrameLayout holding a LinearLayout container with one content view, placed by
 * gravity against the sliding side. setState switches the whole view between VISIBLE and GONE.
 * When showing with animation, it slides the container in from off-screen, and it then calls every
 * registered listener with the new state.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A panel sliding in from one side over the screen. The whole view is gone while hidden; shown,
 * its content sits against the sliding side and a tap beside the content hides it. Listeners are
 * told of every change of state.
 */
public class SlidingView extends FrameLayout {

    public interface Listener {
        void onSlidingViewStateChanged(boolean shown);
    }

    private static final long ANIMATION_DURATION = 250;

    /**
     * Copy-on-write, so a listener may register another listener while setState is notifying
     * without breaking that loop.
     */
    private final CopyOnWriteArrayList<Listener> _listeners = new CopyOnWriteArrayList<>();
    private final LinearLayout _container;
    private View _contentView;
    private int _slidingSide = Gravity.LEFT;
    private int _contentMinimumWidth;
    /**
     * The requested state, which setState compares against to skip repeated calls.
     */
    private boolean _visible = false;

    public SlidingView(Context context) {
        super(context);
        setVisibility(GONE);
        _container = new LinearLayout(context);
        // The panel keeps its taps to itself; a tap beside it hides it.
        _container.setClickable(true);
        // The container starts on the left. setSlidingSide later rewrites the gravity in this same
        // LayoutParams object.
        addView(_container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, _slidingSide));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(false);
            }
        });
    }

    public void setContentView(View contentView) {
        // Only one content view is kept: the previous one is detached before the new one fills the
        // container.
        if (_contentView != null) {
            _container.removeView(_contentView);
        }
        _contentView = contentView;
        _container.addView(_contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return _contentView;
    }

    public void setSlidingSide(int gravity) {
        _slidingSide = gravity;
        ((LayoutParams) _container.getLayoutParams()).gravity = gravity;
        // Changing gravity on existing params needs a new layout pass to move the container.
        _container.requestLayout();
    }

    public int getSlidingSide() {
        return _slidingSide;
    }

    public void setContentViewMinimumWidth(int px) {
        _contentMinimumWidth = px;
        applyContentWidth();
    }

    public boolean isOpened() {
        return _visible;
    }

    public void addStateChangedListener(Listener listener) {
        _listeners.add(listener);
    }

    public void setState(boolean visible) {
        setState(visible, true);
    }

    public void setState(boolean visible, boolean withAnimation) {
        setState(visible, withAnimation, false);
    }

    /**
     * Shows or hides the panel; nothing happens when it is already in that state, unless forced.
     */
    public void setState(boolean visible, boolean withAnimation, boolean force) {
        if (visible == _visible && !force) {
            return;
        }
        _visible = visible;
        if (withAnimation) {
            // The off-screen offset is the measured width, or the minimum width if that is larger,
            // for example before the first layout when getWidth() is 0. With the right side and a
            // width of 300, the container starts at +300; otherwise it starts at -300, then
            // animates to 0.
            int width = Math.max(_container.getWidth(), _contentMinimumWidth);
            float hidden = _slidingSide == Gravity.RIGHT ? width : -width;
            // Cancels a running slide so that a quick hide and show does not leave a stale
            // animation.
            _container.animate().cancel();
            if (visible) {
                _container.setTranslationX(hidden);
                _container.animate().translationX(0).setDuration(ANIMATION_DURATION);
            } else {
                // Hiding has no slide-out: the translation resets to 0 and the view goes GONE at
                // once.
                _container.setTranslationX(0);
            }
        }
        setVisibility(visible ? VISIBLE : GONE);
        for (Listener listener : _listeners) {
            listener.onSlidingViewStateChanged(visible);
        }
    }

    private void applyContentWidth() {
        _container.setMinimumWidth(_contentMinimumWidth);
        // A value of 0 leaves the wrap-content layout width alone; a positive value fixes the
        // container to exactly that width.
        if (_contentMinimumWidth > 0) {
            _container.getLayoutParams().width = _contentMinimumWidth;
            _container.requestLayout();
        }
    }
}
