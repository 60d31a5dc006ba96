/*
 * Holds the reader's overlay: a horizontal toolbar and one panel per registered GlasspaneBar, all
 * placed in a GlasspaneLayout. setUp registers the bars in order, adds each bar's panel, and gives
 * each a toolbar button that calls toggleFeature with the bar's feature code. Showing a bar
 * through setFeatureState makes hideGroup close the other open bars that share its group.
 * setFadedIn hides or shows the toolbar and tells every bar through onFadeIn or onFadeOut. cleanUp
 * lets each bar release its resources and then empties the bar list, after which feature lookups
 * find nothing.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader chrome over the pages: a toolbar with one button per bar and the bars' panels. A bar
 * shown hides the other shown bars of its group; fading out hides the toolbar and the bars.
 */
public class Glasspane {

    /**
     * Minimum panel width in density-independent pixels; getMinSlidingPanelSize converts it to
     * pixels for the current screen.
     */
    private static final int PANEL_MIN_WIDTH_DP = 320;

    private final Context _context;
    private final GlasspaneLayout _layout;
    private final LinearLayout _toolbar;
    /**
     * Bars in setUp order. getBar, hideGroup, setFadedIn and cleanUp all walk this list.
     */
    private final List<GlasspaneBar> _bars = new ArrayList<>();
    /**
     * Starts true to match the toolbar, which is visible when created.
     */
    private boolean _fadedIn = true;

    /**
     * A feature of the glasspane, with its panel, its code and its group.
     */
    public abstract static class GlasspaneBar {

        private final Glasspane _glasspane;
        /**
         * Key used by getBar and toggleFeature to find this bar.
         */
        private final int _featureCode;
        /**
         * Bars with equal group values are mutually exclusive: opening one closes the others
         * through hideGroup.
         */
        private final int _featureGroup;

        public GlasspaneBar(Glasspane glasspane, int featureCode, int featureGroup) {
            _glasspane = glasspane;
            _featureCode = featureCode;
            _featureGroup = featureGroup;
        }

        public Glasspane getGlasspane() {
            return _glasspane;
        }

        public int getFeatureCode() {
            return _featureCode;
        }

        public int getFeatureGroup() {
            return _featureGroup;
        }

        @NonNull
        public abstract View initView(@NonNull Context context, @Nullable String issueId, @NonNull AVEDocument document, @NonNull ReaderView readerView);

        @NonNull
        public abstract View getView();

        /**
         * Whether the bar's panel is currently open; toggleFeature and hideGroup decide from this
         * value.
         */
        public abstract boolean getBarState();

        public void onFadeOut(boolean animated) {
        }

        public void onFadeIn(boolean animated) {
        }

        /**
         * Showing a bar hides the other shown bars of the same group.
         */
        public void setFeatureState(boolean show, boolean animated, Object data) {
            if (show) {
                _glasspane.hideGroup(this);
            }
        }

        public void cleanUp() {
        }
    }

    public Glasspane(Context context) {
        _context = context;
        _layout = new GlasspaneLayout(context);
        _toolbar = new LinearLayout(context);
        _toolbar.setOrientation(LinearLayout.HORIZONTAL);
        _toolbar.setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
    }

    public GlasspaneLayout getLayout() {
        return _layout;
    }

    public int getContentVibrantColor() {
        return Color.WHITE;
    }

    public int getContentAccentColor() {
        return Color.rgb(0xFF, 0x98, 0x00);
    }

    public Drawable getContentPanelBackground() {
        return new ColorDrawable(Color.argb(0xEE, 0x20, 0x20, 0x20));
    }

    public int getMinSlidingPanelSize() {
        return Pixels.convertDipsToPixels(PANEL_MIN_WIDTH_DP);
    }

    /**
     * Builds the panels of the bars, in the order added, and a toolbar button (with the given
     * label) for each.
     */
    public void setUp(String issueId, AVEDocument document, ReaderView readerView, List<GlasspaneBar> bars, List<String> labels) {
        // Bars and labels are paired by index, so labels needs at least as many entries as bars or
        // get throws IndexOutOfBoundsException.
        for (int i = 0; i < bars.size(); i++) {
            final GlasspaneBar bar = bars.get(i);
            _bars.add(bar);
            View view = bar.initView(_context, issueId, document, readerView);
            _layout.addView(view);
            Button button = new Button(_context);
            button.setText(labels.get(i));
            button.setTag(bar.getFeatureCode());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lookup goes through the feature code rather than the captured bar, so if two
                    // bars share a code the button acts on the first one registered.
                    toggleFeature(bar.getFeatureCode());
                }
            });
            _toolbar.addView(button);
        }
        // The toolbar is added after every panel, making it the last child, so the frame layout
        // draws it above the panels.
        _layout.addView(_toolbar, new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOOLBAR));
    }

    /**
     * Linear scan that returns the first bar with the code, or null if none matches, including
     * after cleanUp has emptied the list.
     */
    public GlasspaneBar getBar(int featureCode) {
        for (GlasspaneBar bar : _bars) {
            if (bar.getFeatureCode() == featureCode) {
                return bar;
            }
        }
        return null;
    }

    /**
     * Shows the bar of a feature if hidden, hides it if shown.
     */
    public void toggleFeature(int featureCode) {
        GlasspaneBar bar = getBar(featureCode);
        if (bar != null) {
            bar.setFeatureState(!bar.getBarState(), true, null);
        }
    }

    /**
     * Skips the bar being shown and any bar already closed. Example: A and B in group 0 and C in
     * group 1, with B and C open; showing A closes B and leaves C open.
     */
    void hideGroup(GlasspaneBar shown) {
        for (GlasspaneBar bar : _bars) {
            if (bar != shown && bar.getFeatureGroup() == shown.getFeatureGroup() && bar.getBarState()) {
                bar.setFeatureState(false, true, null);
            }
        }
    }

    public boolean isFadedIn() {
        return _fadedIn;
    }

    /**
     * Shows or hides the whole chrome.
     */
    public void setFadedIn(boolean fadedIn) {
        // Returning early on an unchanged value keeps the bars from getting repeated onFadeIn or
        // onFadeOut calls.
        if (fadedIn == _fadedIn) {
            return;
        }
        _fadedIn = fadedIn;
        // GONE also drops the toolbar from GlasspaneLayout's measuring, so the panels' top margin
        // falls to zero and they start at the top.
        _toolbar.setVisibility(fadedIn ? View.VISIBLE : View.GONE);
        for (GlasspaneBar bar : _bars) {
            if (fadedIn) {
                bar.onFadeIn(true);
            } else {
                bar.onFadeOut(true);
            }
        }
    }

    public void cleanUp() {
        for (GlasspaneBar bar : _bars) {
            bar.cleanUp();
        }
        _bars.clear();
    }
}
