/*
 * Touch listener that tracks one gesture at a time across down, move and up or cancel events,
 * holding the touched row, start point and a velocity tracker in fields between calls. Tracking
 * starts only on a row the callbacks allow; once the move turns clearly sideways it takes the
 * gesture from the list and drags the row, fading it. On release it either animates the row out
 * and then reports its position, or animates it back, and reset clears all gesture state.
 */
package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a ListView (after the Apache-2.0 sample by Roman Nurik): a row
 * dragged sideways past half its width, or flung, slides out and the callbacks are asked to remove
 * it; otherwise it slides back. Set it as the list's touch listener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final int _slop;
    private final int _minFlingVelocity;
    private final int _maxFlingVelocity;
    private final long _animationTime;
    private final ListView _listView;
    private final DismissCallbacks _callbacks;
    /**
     * Starts at 1 and is read from the list on the next touch while below 2, since the list has no
     * width before layout; it also keeps the alpha division from dividing by zero.
     */
    private int _viewWidth = 1;

    private float _downX;
    private float _downY;
    private boolean _swiping;
    private VelocityTracker _velocityTracker;
    private int _downPosition = AbsListView.INVALID_POSITION;
    private View _downView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        _slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so a slow flick does not count as a fling.
        _minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        _animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        _listView = listView;
        _callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (_viewWidth < 2) {
            _viewWidth = _listView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                _downView = findChildAt((int) event.getRawX(), (int) event.getRawY());
                if (_downView != null) {
                    _downX = event.getRawX();
                    _downY = event.getRawY();
                    // Adapter position of the row; when canDismiss refuses it, _downView is
                    // cleared and no tracker is made, so later move and up events are ignored.
                    _downPosition = _listView.getPositionForView(_downView);
                    if (_callbacks.canDismiss(_downPosition)) {
                        _velocityTracker = VelocityTracker.obtain();
                        _velocityTracker.addMovement(event);
                    } else {
                        _downView = null;
                    }
                }
                // Returns false so the list still handles the press, for clicks and scrolling,
                // until a swipe is recognised.
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (_velocityTracker != null) {
                    if (_downView != null && _swiping) {
                        _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                    }
                    reset();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (_velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - _downX;
                _velocityTracker.addMovement(event);
                _velocityTracker.computeCurrentVelocity(1000);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses in the drag direction whatever the speed.
                if (Math.abs(deltaX) > _viewWidth / 2f && _swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity
                        && absVelocityY < absVelocityX && _swiping) {
                    // A fling dismisses only when it goes the same way as the drag: deltaX -30
                    // with velocityX -2000 slides out left, deltaX +30 with velocityX -2000 slides
                    // back.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                if (dismiss && _downPosition != AbsListView.INVALID_POSITION) {
                    final View downView = _downView;
                    final int downPosition = _downPosition;
                    downView.animate().translationX(dismissRight ? _viewWidth : -_viewWidth).alpha(0)
                            .setDuration(_animationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Clears the listener so later animations of this view do not
                                    // report again, and restores translation and alpha because the
                                    // list reuses the row view after the item is removed.
                                    downView.animate().setListener(null);
                                    downView.setTranslationX(0);
                                    downView.setAlpha(1);
                                    // Reported only after the slide-out ends, with the position
                                    // saved at the touch, since reset has already cleared the
                                    // fields.
                                    _callbacks.onDismiss(_listView, new int[]{downPosition});
                                }
                            });
                } else if (_downView != null) {
                    _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (_velocityTracker == null) {
                    break;
                }
                _velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - _downX;
                float deltaY = event.getRawY() - _downY;
                // A swipe starts when the sideways move passes the slop and the vertical move is
                // under half of it: with slop 8 and deltaX 20, deltaY 9 starts it, deltaY 11 does
                // not.
                if (Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    _swiping = true;
                    // Stops parents from intercepting the rest of the gesture.
                    _listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // A cancel copied from this move is fed to the list so it drops its pending
                    // press or scroll for the row.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    _listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (_swiping) {
                    _downView.setTranslationX(deltaX);
                    // Fades linearly to nothing at half the width: deltaX a quarter of the width
                    // gives alpha 1 - 2 * 0.25 = 0.5.
                    _downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _viewWidth)));
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        _listView.getLocationOnScreen(listViewCoords);
        // Raw screen coordinates turned into list coordinates, the space getHitRect uses for the
        // children.
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        for (int i = 0; i < _listView.getChildCount(); i++) {
            View child = _listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Recycles the tracker back to the system pool and clears every gesture field; each up and
     * tracked cancel ends here.
     */
    private void reset() {
        if (_velocityTracker != null) {
            _velocityTracker.recycle();
        }
        _velocityTracker = null;
        _downX = 0;
        _downY = 0;
        _downView = null;
        _downPosition = AbsListView.INVALID_POSITION;
        _swiping = false;
    }
}
