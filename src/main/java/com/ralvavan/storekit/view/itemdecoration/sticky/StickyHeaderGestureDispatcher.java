/*
 * Splits touches that land on a floating sticky header between two views, a parent and a child,
 * supplied through StickyHeaderGestureDetectorInterface. onInterceptTouchEvent must see each
 * gesture first: on ACTION_DOWN it stores a copy of the event and clears the direction flags, and
 * it claims the gesture once movement passes the touch slop. onTouch then routes later events by
 * their dominant direction. Vertical movement goes to the parent, shifted by the header's offset
 * in the parent, and horizontal movement goes to the child, falling back to the parent when the
 * child declines. The stored down event is replayed to the chosen view first so that the view sees
 * the gesture from its start.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Gesture dispatcher to manage 2 views
 */
public class StickyHeaderGestureDispatcher {

    /**
     * Supplies the two target views and the header's left and top offset within the parent, which
     * turn header-local coordinates into parent coordinates.
     */
    public interface StickyHeaderGestureDetectorInterface {

        View getParentView();
        View getChildView();
        int getLeftInParent();
        int getTopInParent();
    }
    private StickyHeaderGestureDetectorInterface _stickyHeaderGestureDetectorInterface;

    /**
     * Copy of the gesture's ACTION_DOWN, obtained and recycled here, and replayed to a view once a
     * direction is chosen.
     */
    private MotionEvent _lastDownEvent;

    /**
     * Per-gesture state cleared by resetStates on each ACTION_DOWN. _isScrollLocked records
     * whether the last move was consumed, and _isScrollLockedHorizontal records that the child
     * accepted a horizontal move.
     */
    private boolean _scrollStateIsVertical = false;
    private boolean _scrollStateIsHorizontal = false;
    private boolean _isScrollLocked = false;
    private boolean _isScrollLockedHorizontal = false;

    /**
     * Constructor
     */
    public StickyHeaderGestureDispatcher(Context context, StickyHeaderGestureDetectorInterface stickyHeaderGestureDetectorInterface) {
        _stickyHeaderGestureDetectorInterface = stickyHeaderGestureDetectorInterface;
    }

    /**
     * Dispatch touch event to needed views
     */
    public boolean onTouch(Context context, MotionEvent ev) {
        boolean isOnTouchEventHandled = false;

        // Masking drops the pointer index bits, so secondary-pointer actions fall through to the
        // default branch.
        int action = MotionEventCompat.getActionMasked(ev);
        if (_stickyHeaderGestureDetectorInterface != null) {
            switch (action) {
                // Both differences are measured from _lastDownEvent, which onInterceptTouchEvent
                // must have stored for this gesture.
                case MotionEvent.ACTION_MOVE:
                    // distance from the last down event
                    final int xDiff = Math.round(ev.getX() - _lastDownEvent.getX());
                    final int yDiff = Math.round(ev.getY() - _lastDownEvent.getY());
                    final int slop = ViewConfiguration.get(context).getScaledTouchSlop();

                    // The direction is chosen again while the previous move went unconsumed or no
                    // direction is set yet; once a move is consumed with a direction, the choice
                    // holds for the gesture.
                    if (!_isScrollLocked || (!this._scrollStateIsVertical && !this._scrollStateIsHorizontal)) {
                        // A slop of 0 here means any movement picks a direction, because
                        // interception has already waited for the real slop.
                        _scrollStateIsVertical = isVerticallyScrolling(xDiff, yDiff, 0);
                        _scrollStateIsHorizontal = isHorizontallyScrolling(xDiff, yDiff, 0);
                        if (_scrollStateIsVertical) {
                            // The down copy is shifted into parent coordinates, replayed so the
                            // parent starts its own gesture, and shifted back, because the same
                            // copy may be replayed on a later re-check.
                            _lastDownEvent.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                            _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(_lastDownEvent);
                            _lastDownEvent.offsetLocation(-_stickyHeaderGestureDetectorInterface.getLeftInParent(), -_stickyHeaderGestureDetectorInterface.getTopInParent());
                        }

                        if (_scrollStateIsHorizontal) {
                            // If the child rejects the replayed down, the parent receives it
                            // instead, in parent coordinates.
                            if (!dispatchEventToView(_stickyHeaderGestureDetectorInterface.getChildView(), _lastDownEvent)) {
                                _lastDownEvent.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                                _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(_lastDownEvent);
                                _lastDownEvent.offsetLocation(-_stickyHeaderGestureDetectorInterface.getLeftInParent(), -_stickyHeaderGestureDetectorInterface.getTopInParent());
                            }
                        }
                    }

                    if (_scrollStateIsVertical) {
                        // ev is shifted in place and not restored, so the caller sees parent
                        // coordinates after this returns.
                        ev.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                        isOnTouchEventHandled = _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(ev);
                    }

                    if (_scrollStateIsHorizontal) {
                        // Once the child has taken a horizontal move, later moves go only to the
                        // child, with no fallback to the parent.
                        if (_isScrollLockedHorizontal) {
                            isOnTouchEventHandled = dispatchEventToView(_stickyHeaderGestureDetectorInterface.getChildView(), ev);
                        } else {
                            isOnTouchEventHandled = dispatchEventToView(_stickyHeaderGestureDetectorInterface.getChildView(), ev);
                            _isScrollLockedHorizontal = isOnTouchEventHandled;
                            if (!isOnTouchEventHandled) {
                                ev.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                                isOnTouchEventHandled = _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(ev);
                            }
                        }
                    }

                    // An unconsumed move unlocks the direction, so the next move picks again.
                    _isScrollLocked = isOnTouchEventHandled;
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture that never picked a direction leaves ACTION_UP unhandled and
                    // returns false.
                    if (_scrollStateIsVertical) {
                        ev.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                        isOnTouchEventHandled = _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(ev);
                    }
                    if (_scrollStateIsHorizontal) {
                        if (!(isOnTouchEventHandled = dispatchEventToView(_stickyHeaderGestureDetectorInterface.getChildView(), ev))) {
                            ev.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                            isOnTouchEventHandled = _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (_scrollStateIsVertical) {
                        // A shifted copy goes to the parent so that ev keeps header coordinates
                        // for the child, and the copy is recycled once the parent returns.
                        MotionEvent parentCancel = MotionEvent.obtain(ev);
                        parentCancel.offsetLocation(_stickyHeaderGestureDetectorInterface.getLeftInParent(), _stickyHeaderGestureDetectorInterface.getTopInParent());
                        _stickyHeaderGestureDetectorInterface.getParentView().onTouchEvent(parentCancel);
                        parentCancel.recycle();
                    }
                // Cancel and all other actions go to the child, untranslated. A vertical cancel
                // also reaches the parent.
                default:
                    isOnTouchEventHandled = dispatchEventToView(_stickyHeaderGestureDetectorInterface.getChildView(), ev);
            }
        }


        return isOnTouchEventHandled;
    }

    /**
     * Request intercept for the given touch event
     */
    public boolean onInterceptTouchEvent(Context context, MotionEvent ev) {
        // Returns true only for a move beyond the touch slop. ACTION_DOWN is never intercepted,
        // but it is recorded here, the only place _lastDownEvent is set.
        boolean result = false;
        final int action = ev.getAction();

        if (_stickyHeaderGestureDetectorInterface == null) {
            return result;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // The previous gesture's copy is recycled before the new one is stored, so only one
            // obtained event is held at a time.
            if (_lastDownEvent != null) {
                _lastDownEvent.recycle();
            }
            _lastDownEvent = MotionEvent.obtain(ev);
            resetStates();
        }

        if (action == MotionEvent.ACTION_MOVE && _lastDownEvent != null) {
            final int xDiff = Math.round(ev.getX() - _lastDownEvent.getX());
            final int yDiff = Math.round(ev.getY() - _lastDownEvent.getY());
            final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
            // With a slop of 8, a move of (3, 9) is intercepted as vertical, while (5, 5) is not,
            // since neither difference exceeds 8.
            if (isVerticallyScrolling(xDiff, yDiff, slop) || isHorizontallyScrolling(xDiff, yDiff, slop)) {
                result = true;
            }
        }

        return result;
    }

    private void resetStates() {
        _isScrollLocked = false;
        _scrollStateIsVertical = false;
        _scrollStateIsHorizontal = false;
        _isScrollLockedHorizontal = false;
    }

    /**
     * Dispatch event to given view
     */
    private boolean dispatchEventToView(View child, MotionEvent event) {
        // A null view or event counts as unhandled, which sends an unlocked horizontal move back
        // to the parent.
        if (child == null || event == null) {
            return false;
        }

        if (child instanceof ViewGroup) {
            return ((ViewGroup) child).dispatchTouchEvent(event);
        }

        return child.dispatchTouchEvent(event);
    }

    /**
     * Dispatch given event to given view with custom view offset
     */
    private boolean dispatchEventToView(View child, MotionEvent event, int x, int y) {
        boolean result = false;

        if (event != null) {
            event.offsetLocation((float) x, (float) y);
            result = dispatchEventToView(child, event);
        }
        return result;
    }

    /**
     * Checks if the user is horizontally scrolling
     */
    public static boolean isHorizontallyScrolling(float xDiff, float yDiff, int slop) {
        // Ties go to horizontal: for differences of (10, 10) above the slop this test passes and
        // isVerticallyScrolling fails, so the two tests never both pass.
        return Math.abs(xDiff) >= Math.abs(yDiff) && Math.abs(xDiff) > slop;
    }

    /**
     * Checks if the user is vertically scrolling
     */
    public static boolean isVerticallyScrolling(float xDiff, float yDiff, int slop) {
        // Both comparisons are strict, so zero movement with a slop of 0 counts as neither
        // direction.
        return Math.abs(yDiff) > Math.abs(xDiff) && Math.abs(yDiff) > slop;
    }
}
