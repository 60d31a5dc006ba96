/*
 * Side toolbar of the glasspane: a sliding panel whose content is a single LayoutElement described
 * by the document's SideToolbarDescription, placed inside an EventWellLayout with which the
 * element's event-well listener is registered. SideToolbarBar creates the SideToolbarView in
 * initView, opens and closes it on feature state changes and fades, and cleanUp destroys it and
 * drops the reference so the next initView builds a new one. Inside the view, a global layout
 * listener waits for the element's first non-zero size, copies its frame into the Rect from
 * getBounds and then loads the element once.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.DecoratedSlidingView;

public class SideToolbarBar extends Glasspane.GlasspaneBar {

    public static final String LOG_TAG = "FooBar";

    protected SideToolbarView _view;

    /**
     * For callers supplying their own feature code and group; the one-argument constructor uses 20
     * and 20.
     */
    public SideToolbarBar(@NonNull Glasspane glasspane, int featureCode, int featureGroup) {
        super(glasspane, featureCode, featureGroup);
    }

    /**
     * Constructs a new side toolbar bar.
     *
     * @param glasspane the object to which the bar is added.
     */
    public SideToolbarBar(@NonNull Glasspane glasspane) {
        super(glasspane, 20, 20);
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document, @NonNull ReaderView readerView) {

        // Built once and reused until cleanUp sets _view back to null.
        if (_view == null) {

            _view = new SideToolbarView(context, document.getSideToolbarDescription(), readerView.getAveActionController()) {

                {
                    setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                }
            };
        }

        // Applied on every call and after the view's constructor, so the glasspane minimum
        // replaces the width derived from the description's _dpSize.
        _view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

        return _view;
    }

    @Override
    @NonNull
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean withAnimation) {
        // A fade always closes the panel; withAnimation is not passed on.
        _view.setState(false);
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
        super.setFeatureState(visible, withAnimation, data);
        _view.setState(visible, withAnimation);
    }

    @Override
    public boolean getBarState() {
        return _view.isShown();
    }

    @Override
    public void cleanUp() {
        // After this, getView, onFadeOut, setFeatureState and getBarState dereference null until
        // initView runs again.
        _view.cleanUp();
        _view = null;
    }

    public static class SideToolbarView extends DecoratedSlidingView {

        protected LayoutElement _layoutElement;
        protected EventWellLayout _eventWell;
        protected SideToolbarDescription _desc;

        /**
         * Ensures loadManually is scheduled only once, on the first layout pass with a real size.
         */
        protected boolean _leStarted = false;

        protected ViewTreeObserver.OnGlobalLayoutListener _resizer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before the element has both a width and a height are ignored, so
                // the element is never loaded at zero size.
                if (_layoutElement.getWidth() == 0 || _layoutElement.getHeight() == 0) {
                    // Waiting for the LayoutElement to be resized
                    return;
                }

                // The listener stays registered, so position and size are written into this Rect
                // again on every later layout pass.
                Constants.Rect frame = _layoutElement.getBounds();

                frame.origin.x = _layoutElement.getLeft();
                frame.origin.y = _layoutElement.getTop();
                frame.size.width = _layoutElement.getWidth();
                frame.size.height = _layoutElement.getHeight();

                if (!_leStarted) {
                    // Posted rather than called, so loading runs after the current layout pass
                    // finishes.
                    _layoutElement.post(new Runnable() {
                        @Override
                        public void run() {
                            _layoutElement.loadManually();
                        }
                    });
                    _leStarted = true;
                }
            }
        };

        @TargetApi(19)
        public SideToolbarView(Context context, SideToolbarDescription desc, AveActionListener aveController) {
            super(context);

            _desc = desc;

            // set content properties
            if (desc != null) {
                setSlidingSide(desc._side.getGravityEquivalent());
                setContentViewMinimumWidth(Pixels.convertDipsToPixels(desc._dpSize));
            }
            setContentView(_eventWell = new EventWellLayout(getContext()));

            //set _eventWell properties
            if (desc != null) {
                _eventWell.setBackgroundColor(desc._backgroundColor);
            }
            LinearLayout.LayoutParams ewLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Weight 1 makes the event well take the free space when its parent is a LinearLayout.
            ewLParams.weight = 1;
            _eventWell.setLayoutParams(ewLParams);

            //Try to create a LayoutElement
            try {
                // Each rejected case throws and is caught below: no description, or a description
                // listing zero or several elements. In those cases _layoutElement stays null and
                // the event well stays empty, which onConfigurationChanged and cleanUp check for.
                if (_desc == null) {
                    throw new RuntimeException("SideToolbarDescription was null!");
                }

                if (_desc._layoutElements.size() == 0) {
                    throw new RuntimeException("No LE in side toolbar contents");
                }
                else if (_desc._layoutElements.size() > 1) {
                    throw new RuntimeException("More than one LE in side toolbar contents");
                }

                _layoutElement = LayoutElementFactory.getLayoutElement(_desc._layoutElements.get(0), getContext());
                if (_layoutElement == null) {
                    throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");
                }
                _layoutElement.setInFullscreen(true);
                _layoutElement.setOnActionListener(aveController);
                _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The resizer is attached before the element is added to the event well, so its
                // first layout pass is observed.
                _layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(_resizer);
                // The element's listener is registered with the event well here; cleanUp removes
                // this registration again.
                _eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
                _eventWell.addView(_layoutElement);
            }
            catch (Exception e) {
                Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
                e.printStackTrace();
            }
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (_layoutElement == null) {
                return;
            }
            // Match-parent parameters are set anew and forceLayout marks the element for
            // re-measuring, so the resizer records the new frame after the configuration change.
            _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _layoutElement.forceLayout();
        }

        public void cleanUp() {
            if (_layoutElement != null) {
                _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());

                // removeOnGlobalLayoutListener exists only from API 16, so earlier versions skip
                // this step.
                if (Build.VERSION.SDK_INT >= 16) {
                    _layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);
                }

                _layoutElement.destroy();
            }
            // Children are removed after the element is destroyed, leaving the view empty.
            removeAllViews();
        }
    }
}
