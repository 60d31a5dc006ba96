/*
 * Hosts a ViewPager over FeaturedItemPagerAdapter, which pads lists of two or more items with a
 * duplicate of the last item at slot 0 and of the first at the end. When scrolling settles on a
 * duplicate, the pager jumps without animation to the matching natural slot, so paging loops. The
 * pager's internal scroller is swapped by reflection: a timed scroller for autoscroll and the
 * pager's own scroller for drags and flings. Autoscroll is a one-shot timer that cell views
 * restart through the CellViewStateListener callbacks. The last settled position is kept per
 * unique id across detach and attach. Call setUniqueId before the view is attached and
 * loadBannerItems after construction.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.FeaturedItemPagerScroller;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CustomSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedItemPagerView extends RelativeLayout
        implements CellViewStateListener, ViewPager.OnPageChangeListener, GestureDetector.OnGestureListener {

    /**
     * Also used when the given delay is zero or negative.
     */
    private static final int AUTOSCROLL_DEFAULT_DELAY_IN_MS = 5000;
    private static final String INSTANCE_STATE_BUNDLE = "INSTANCE_STATE_BUNDLE";
    private static final String POSITION_STATE_BUNDLE = "POSITION_STATE_BUNDLE";

    private ViewPager _viewPager;

    /**
     * Installed whenever the pager is idle, so timer-driven page changes use its duration and
     * interpolator.
     */
    private FeaturedItemPagerScroller _scrollerAnimation;
    /**
     * The pager's own scroller, put back for user drags and flings.
     */
    private Scroller _scrollerFling;
    /**
     * Null when the reflection failed; every swap checks it first.
     */
    private Field _scrollerFieldOfPager;
    /**
     * Placeholder shown until the first loadBannerItems removes it.
     */
    private CustomSimpleDraweeView _sdvTemp;
    /**
     * Settled position in adapter slots, always stored as a natural slot (never 0 or count - 1)
     * once a load or a settle has set it; it starts at 0.
     */
    private int _previousPosition;
    private Timer _timer;
    /**
     * Set on detach so that attach can restart the autoscroll.
     */
    private boolean _timerWasRunning;
    private PageIndicator _pagerIndicator;
    private Drawable _pagerIndicatorDrawable;
    private Context _context;
    private FeaturedItemPagerAdapter _featuredItemsPagerAdapter;
    private int _autoscrollDelay = AUTOSCROLL_DEFAULT_DELAY_IN_MS;
    /**
     * When false, startTimer and stopTimer do nothing.
     */
    private boolean _isPagerAnimated;
    private Drawable _defaultImageDrawable;
    private GestureDetector _gestureDetector;
    // Unique id used to remember the position of this pager
    private String _pagerId;
    /**
     * Static, so it is shared by every instance; a pager recreated with the same id resumes its
     * last position.
     */
    private static Map<String, Integer> _cellViewPositionMap = new HashMap<>();

    /**
     * No autoscroll, default delay, no page indicator and no default image.
     */
    public FeaturedItemPagerView(Context context) {
        super(context);
        this._context = context;
        initialize(false, AUTOSCROLL_DEFAULT_DELAY_IN_MS, null, null);
    }

    public FeaturedItemPagerView(Context context, boolean isCarouselAnimated, int autoscrollDelay, Drawable pagerIndicator, Drawable defaultImageDrawable) {
        super(context);
        this._context = context;
        initialize(isCarouselAnimated, autoscrollDelay, pagerIndicator, defaultImageDrawable);
    }

    /**
     * Fields are set before buildUI because buildUI reads the default image and the indicator
     * drawable.
     */
    private void initialize(boolean isCarouselAnimated, int autoscrollDelay, Drawable pagerIndicator, Drawable defaultImageDrawable) {
        if (autoscrollDelay > 0) {
            this._autoscrollDelay = autoscrollDelay;
        } else {
            this._autoscrollDelay = AUTOSCROLL_DEFAULT_DELAY_IN_MS;
        }
        this._pagerIndicatorDrawable = pagerIndicator;
        this._isPagerAnimated = isCarouselAnimated;
        this._defaultImageDrawable = defaultImageDrawable;
        this._gestureDetector = new GestureDetector(_context, this);

        buildUI();
    }

    private void buildUI() {
        // Passing this as the listener lets the cell views built by the adapter report display
        // finished and action in progress, which start and stop the timer.
        _featuredItemsPagerAdapter = new FeaturedItemPagerAdapter(getContext(), _defaultImageDrawable, this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _viewPager = new ViewPager(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Get the current item of the viewpager
                int position = _viewPager.getCurrentItem();
                // getItem returns null for positions at or past the count, for example when no
                // data is loaded, and that null keeps the default behaviour.
                CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
                // Intercept the touch when the item has no link and is not a video
                boolean interceptTouchEvent = cellViewItem != null && FeaturedItemInfo.FeaturedItemLinkType.none.equals(cellViewItem.getData().getMediaLinkType())
                                              && !FeaturedItemInfo.FeaturedItemMediaType.video.equals(cellViewItem.getMediaType());
                // For an item with no link that is not a video, the pager takes every gesture, so
                // the cell view never receives the touches.
                return interceptTouchEvent || super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Get the current item of the viewpager
                int position = _viewPager.getCurrentItem();
                // Same test as onInterceptTouchEvent, so both handlers treat the item the same
                // way.
                CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
                // Check if the item has no link and is not a video
                boolean result;
                // The pager still scrolls, but the return value comes from the detector; its
                // onDown returns true, which keeps the gesture stream flowing so onFling can swap
                // scrollers.
                if (cellViewItem != null && FeaturedItemInfo.FeaturedItemLinkType.none.equals(cellViewItem.getData().getMediaLinkType())
                    && !FeaturedItemInfo.FeaturedItemMediaType.video.equals(cellViewItem.getMediaType())) {
                    // Let the pager handle the scroll
                    super.onTouchEvent(event);
                    // The result comes from the gesture detector
                    result = _gestureDetector.onTouchEvent(event);
                } else {
                    // Default pager behavior
                    result = super.onTouchEvent(event);
                }
                return result;
            }
        };
        // Configures the animated scroller's duration before it is installed below.
        _scrollerAnimation = new FeaturedItemPagerScroller(_context, new AccelerateDecelerateInterpolator());
        _scrollerAnimation.setDurationForAnimation();
        try {
            // Replaces the pager's private mScroller by reflection with the animated scroller. The
            // original is kept in _scrollerFling and is put back during drags and flings. If the
            // field is missing, the error is printed and the scroller swaps are skipped.
            _scrollerFieldOfPager = ViewPager.class.getDeclaredField("mScroller");
            _scrollerFieldOfPager.setAccessible(true);
            // Read before the set, otherwise the pager's own scroller would be lost.
            _scrollerFling = (Scroller) _scrollerFieldOfPager.get(_viewPager);
            _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);
        } catch (Exception e) {
            _scrollerFieldOfPager = null;
            e.printStackTrace();
        }
        _viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _viewPager.setAdapter(_featuredItemsPagerAdapter);
        _viewPager.addOnPageChangeListener(this);
        _viewPager.setPageTransformer(true, new FeatureItemPagerTransformer());
        addView(_viewPager);

        // Placeholder
        _sdvTemp = new CustomSimpleDraweeView(_context);
        _sdvTemp.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The default image is shown as a centre-cropped placeholder only when the resource flag
        // is on.
        if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
            _sdvTemp.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(
                    _defaultImageDrawable,
                    ScalingUtils.ScaleType.CENTER_CROP));
            _sdvTemp.setPlaceholderBackgroundEnabled(true);
        }
        addView(_sdvTemp);

        if (_pagerIndicatorDrawable != null) {
            // 3dp bottom padding, raised to 10dp when the smallest screen width is 650dp or more.
            int margin = Pixels.convertDipsToPixels(3);
            if (DeviceUtils.getSmallestScreenWithDP(getContext()) >= 650) {
                margin = Pixels.convertDipsToPixels(10);
            }
            // Add the pager indicator
            _pagerIndicator = new PageIndicator(getContext());
            RelativeLayout.LayoutParams pagerIndicatorLp =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pagerIndicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _pagerIndicator.setPadding(0, 0, 0, margin);
            _pagerIndicator.setLayoutParams(pagerIndicatorLp);
            _pagerIndicator.setDotDrawable(_pagerIndicatorDrawable);
            // Stays invisible until a load with two or more items.
            _pagerIndicator.setVisibility(INVISIBLE);
            addView(_pagerIndicator);
        }
    }

    public void loadBannerItems(List<CellViewItem> cellViewItems) {
        // Removing a view that is no longer a child does nothing, so repeated loads are harmless.
        removeView(_sdvTemp);

        // loadData releases the old views and data, then adds the two duplicate slots when there
        // are two or more items.
        _featuredItemsPagerAdapter.loadData(cellViewItems);

        if (_pagerIndicator != null) {
            if (_featuredItemsPagerAdapter.getCount() > 1) {
                _pagerIndicator.setVisibility(VISIBLE);
                // The two duplicate slots get no dot, so 3 items with count 5 give 3 dots.
                _pagerIndicator.setDotCount(_featuredItemsPagerAdapter.getCount() - 2);
                // Position 0 is a duplicate slot, so a stored 0, an out-of-range or no stored
                // position falls back to 1, the natural first. Example: 3 items give count 5, and
                // position 1 shows dot 0.
                int position = _previousPosition > 0 && _previousPosition < _featuredItemsPagerAdapter.getCount() - 1 ? _previousPosition : 1;
                _pagerIndicator.setActiveDot(position - 1);
                // Set the pager to the later position
                _viewPager.setCurrentItem(position, false);
                // Notify the current view that it is idle
                View v = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(position));
                if (v != null) {
                    ((FeaturedItemCellViewStateListener) v).cellViewIdle();
                }
                // Stored so the next settle can tell this view it is out of screen.
                _previousPosition = position;
            } else {
                _pagerIndicator.setVisibility(INVISIBLE);
            }
        }
    }

    /////////////////////
    // Timer management
    /////////////////////

    private void startTimer() {
        // Cancelling first means at most one timer is live; each timer fires only once.
        if (_isPagerAnimated) {
            stopTimer();
            _timer = new Timer();
            _timer.schedule(new AutoScrollTimerTask(), _autoscrollDelay);
        }
    }

    private void stopTimer() {
        if (_isPagerAnimated) {
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds the task, so the page change runs
     * on that thread and not on the Timer thread.
     */
    private class AutoScrollTimerTask extends TimerTask {

        private Handler mHandler = new Handler();

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeCarouselIndex();
                }
            });
        }

    }

    /**
     * Advances one slot. Example: 3 items, count 5: from 3 it moves to 4, the duplicate first, and
     * the settle then jumps to 1. From the last slot it wraps to 0.
     */
    private void changeCarouselIndex() {
        if (_featuredItemsPagerAdapter.getCount() > 1) {
            if (_viewPager.getCurrentItem() < _featuredItemsPagerAdapter.getCount() - 1) {
                _viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1, true);
            } else {
                _viewPager.setCurrentItem(0, true);
            }
        }
    }

    ///////////////
    // Infinite feature
    ///////////////

    @Override
    public void onPageScrollStateChanged(int state) {
        // With one item or none there are no duplicates, so no jumping or scroller swapping
        // happens.
        int pageCount = _featuredItemsPagerAdapter.getCount();
        if (pageCount > 1) {
            int position = _viewPager.getCurrentItem();
            Object tagView = _featuredItemsPagerAdapter.getTag(position);
            // When a drag starts, the cell is told, and the pager's own scroller is restored so
            // the drag follows the finger's timing.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                View draggedView = _viewPager.findViewWithTag(tagView);
                if (draggedView != null) {
                    ((FeaturedItemCellViewStateListener) draggedView).cellViewDragging();
                }
                try {
                    if (_scrollerFieldOfPager != null) _scrollerFieldOfPager.set(_viewPager, _scrollerFling);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Settling on a duplicate jumps to its natural slot. Example, count 5: slot 0 goes
                // to 3 and slot 4 goes to 1. tagView is retargeted to that slot.
                if (position == 0) {
                    _viewPager.setCurrentItem(pageCount - 2, false);
                    tagView = _featuredItemsPagerAdapter.getTag(pageCount - 2);
                } else if (position == pageCount - 1) {
                    _viewPager.setCurrentItem(1, false);
                    tagView = _featuredItemsPagerAdapter.getTag(1);
                }
                // Compares the raw settled slot, which may be a duplicate, with the stored natural
                // slot, so reaching slot 4 from 1 still notifies the view at 1.
                if (_previousPosition != position) {
                    View previousView = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(_previousPosition));

                    if (previousView != null) {
                        ((FeaturedItemCellViewStateListener) previousView).cellViewOutOfScreen();
                    }
                }
                View currentView = _viewPager.findViewWithTag(tagView);
                if (currentView != null) {
                    ((FeaturedItemCellViewStateListener) currentView).cellViewIdle();
                }
                try {
                    // The animated scroller goes back in so the next autoscroll uses it.
                    if (_scrollerFieldOfPager != null) _scrollerFieldOfPager.set(_viewPager, _scrollerAnimation);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stores the natural slot, mapping duplicates as in the jump above.
                if (position == 0) {
                    _previousPosition = pageCount - 2;
                } else {
                    if (position == pageCount - 1) {
                        _previousPosition = 1;
                    } else {
                        _previousPosition = position;
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Dots number count - 2. Example, count 5: slot 0 shows dot 2, slot 4 shows dot 0, and
        // other slots show position - 1.
        int pageCount = _featuredItemsPagerAdapter.getCount();
        if (_pagerIndicator != null && pageCount > 1) {
            if (position == 0) {
                // Show last Dot
                _pagerIndicator.setActiveDot(pageCount - 3);
            } else {
                if (position == pageCount - 1) {
                    // Show first Dot
                    _pagerIndicator.setActiveDot(0);
                } else {
                    _pagerIndicator.setActiveDot(position - 1);
                }
            }
        }
    }

    @Override
    public void cellViewDisplayFinished() {
        // Each cell that finishes displaying schedules the next one-shot autoscroll.
        startTimer();
    }

    @Override
    public void cellViewActionInProgress() {
        // A cell action in progress cancels any pending autoscroll.
        stopTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        // Read before super so the next loadBannerItems starts from the stored position. With no
        // id, nothing was stored under the null key, so nothing is restored.
        Integer lastPosition = _cellViewPositionMap.get(_pagerId);
        if (lastPosition != null) {
            _previousPosition = lastPosition;
        }
        super.onAttachedToWindow();
        if (_timerWasRunning) {
            _timerWasRunning = false;
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_pagerId != null) {
            _cellViewPositionMap.put(_pagerId, _previousPosition);
        }
        // _timer is non-null from startTimer until stopTimer, even after the task has fired.
        _timerWasRunning = _timer != null;
        stopTimer();
        super.onDetachedFromWindow();
    }

    public void setUniqueId(String id) {
        this._pagerId = id;
    }

    /**
     * Clearing the flag keeps a later attach from restarting the timer. clearData notifies and
     * drops the cell views and data.
     */
    public void unload() {
        if (_viewPager != null) {
            _viewPager.removeOnPageChangeListener(this);
        }
        _timerWasRunning = false;
        stopTimer();
        if (_featuredItemsPagerAdapter != null) {
            _featuredItemsPagerAdapter.clearData();
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the detector fed for the rest of the gesture, so onFling can be
        // reached.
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
        try {
            // A fling on a touch-owning item uses the pager's own scroller. Returning false leaves
            // the result of onTouchEvent false.
            if (_scrollerFieldOfPager != null) _scrollerFieldOfPager.set(_viewPager, _scrollerFling);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Get the current item of the viewpager
        int position = _viewPager.getCurrentItem();
        // A null item, for example with no data loaded, skips the callbacks.
        CellViewItem cellViewItem = _featuredItemsPagerAdapter.getItem(position);
        if (cellViewItem != null) {
            View focusView = _viewPager.findViewWithTag(_featuredItemsPagerAdapter.getTag(position));
            if (focusView != null) {
                // Focus loss and gain reuse the dragging and idle callbacks for the current cell.
                if (hasWindowFocus) {
                    ((FeaturedItemCellViewStateListener) focusView).cellViewIdle();
                } else {
                    ((FeaturedItemCellViewStateListener) focusView).cellViewDragging();
                }
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
