/*
 * Binding a ViewPager registers one shared page-change listener on it and fills the inner TabStrip
 * with a TextView per page. From then on, the pager's scroll and selection callbacks push the
 * current position and fractional offset into TabStrip, which redraws its indicator sliding
 * between tabs, while this scroll view moves so the active tab stays in view. Nothing is drawn
 * until a colorizer is set, and the pager must have its adapter before setViewPager is called.
 */
package com.ralvavan.storekit.util.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs, one per page of a ViewPager (titles from the adapter's page titles),
 * with an indicator under the selected tab that follows the pager as it scrolls. A tap on a tab
 * shows its page. Colours of the indicator and dividers come from a {@link TabColorizer}.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator under, and the divider after, the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Padding on all four sides of every tab title, converted to pixels in createTabView.
     */
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * How much of the area left of the active tab stays visible when the strip scrolls; converted
     * to pixels once, in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final TabStrip _tabStrip;
    private final int _titleOffset;
    private ViewPager _viewPager;
    /**
     * A single instance, so that rebinding can detach it from the previous pager.
     */
    private final ViewPager.OnPageChangeListener _pageChangeListener = new InternalPageChangeListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the width of this view when the tabs are narrower.
        setFillViewport(true);
        _titleOffset = dips(TITLE_OFFSET_DIPS);
        _tabStrip = new TabStrip(context);
        addView(_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        _tabStrip.setTabColorizer(tabColorizer);
    }

    /**
     * Binds the strip to the pager, building one tab per page; must run after the pager has its
     * adapter. Binding again rebuilds the tabs (new titles).
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs first, so that binding null leaves an empty strip.
        _tabStrip.removeAllViews();
        if (_viewPager != null) {
            // Without this, the old pager would keep moving the indicator of the new tabs.
            _viewPager.removeOnPageChangeListener(_pageChangeListener);
        }
        _viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(_pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = _viewPager.getAdapter();
        // With no adapter yet, no tabs are built; setViewPager has to be called again once the
        // adapter is set.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title != null ? title : "");
            // A final copy of the loop index for the click listener to capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _viewPager.setCurrentItem(position);
                }
            });
            _tabStrip.addView(tabView);
        }
        // Marks the pager's current page as selected right away, before any scroll callback
        // arrives.
        _tabStrip.onViewPagerPageChanged(_viewPager.getCurrentItem(), 0f);
    }

    /**
     * Protected so that subclasses can give the tabs another look; it is called once per page.
     */
    protected TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = dips(TAB_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_viewPager != null) {
            scrollToTab(_viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // Ignores positions that have no tab, for example when the pager reports a page before the
        // tabs exist.
        if (tabIndex < 0 || tabIndex >= _tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = _tabStrip.getChildAt(tabIndex);
        // positionOffset here is in pixels (see onPageScrolled), not the 0 to 1 fraction that
        // TabStrip uses.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest scrolls flush to the left edge. At density 2 the title offset
        // is 48 px, so a tab whose left is 300 scrolls to 252.
        if (tabIndex > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in view.
            targetScrollX -= _titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private int dips(int value) {
        // Truncates to whole pixels: 16 dips at density 1.5 gives 24.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int _scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= _tabStrip.getChildCount()) {
                return;
            }
            _tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = _tabStrip.getChildAt(position);
            // Converts the fraction into pixels of the current tab: a width of 200 at offset 0.25
            // scrolls 50 px further.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so that onPageSelected can tell a selection made at rest from one made
            // during a swipe.
            _scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager drags or settles, onPageScrolled already moves the indicator and the
            // scroll, so only a selection made at rest is applied here.
            if (_scrollState == ViewPager.SCROLL_STATE_IDLE) {
                _tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
        }
    }

    /**
     * The row of tabs, drawing the selected-tab indicator and the dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint _indicatorPaint = new Paint();
        private final Paint _dividerPaint = new Paint();
        private final int _indicatorThickness;
        private TabColorizer _tabColorizer;
        private int _selectedPosition;
        private float _selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this call, neither the indicator nor
            // the dividers would appear.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            _indicatorThickness = (int) (3 * density);
            // The divider is at least 1 px, even on screens with a density below 1.
            _dividerPaint.setStrokeWidth(Math.max(1, (int) density));
        }

        void setTabColorizer(TabColorizer tabColorizer) {
            _tabColorizer = tabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            _selectedPosition = position;
            _selectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // The selected state lets the tab title use state-based text colours.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // Without a colorizer nothing is drawn, so setCustomTabColorizer has to be called for
            // the indicator to appear.
            if (childCount == 0 || _tabColorizer == null) {
                return;
            }
            // Clamps a stale selection that is beyond the current tab count.
            int position = Math.min(_selectedPosition, childCount - 1);
            View selectedTitle = getChildAt(position);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = _tabColorizer.getIndicatorColor(position);
            if (_selectionOffset > 0f && position < childCount - 1) {
                // Slides (and blends the colour) towards the next tab while the pager scrolls.
                int nextColor = _tabColorizer.getIndicatorColor(position + 1);
                if (color != nextColor) {
                    // The next tab's colour is weighted by the offset: at 0.25 it is a quarter the
                    // next colour and three quarters the current one.
                    color = blendColors(nextColor, color, _selectionOffset);
                }
                View nextTitle = getChildAt(position + 1);
                // Linear interpolation between the two tabs: a left of 0, a next left of 200 and
                // an offset of 0.25 give 50.
                left = (int) (_selectionOffset * nextTitle.getLeft() + (1f - _selectionOffset) * left);
                right = (int) (_selectionOffset * nextTitle.getRight() + (1f - _selectionOffset) * right);
            }
            _indicatorPaint.setColor(color);
            canvas.drawRect(left, height - _indicatorThickness, right, height, _indicatorPaint);

            // The dividers are half the strip's height and centred: a height of 48 gives a line
            // from 12 to 36.
            int dividerHeightPx = height / 2;
            int separatorTop = (height - dividerHeightPx) / 2;
            // No divider after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                _dividerPaint.setColor(_tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, _dividerPaint);
            }
        }

        /**
         * Blends each ARGB channel separately, with ratio as the weight of color1: red values of
         * 255 and 0 at ratio 0.25 give 63.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            int a = (int) (((color1 >>> 24) & 0xff) * ratio + ((color2 >>> 24) & 0xff) * inverse);
            int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverse);
            int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverse);
            int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverse);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
