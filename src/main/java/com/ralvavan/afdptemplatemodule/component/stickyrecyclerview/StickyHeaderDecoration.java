/*
 * Shows grouped sticky headers for a RecyclerView, including grids, by handing header views to an
 * OnHeaderViewDisplayer instead of drawing them on the canvas. Positions sharing a header id form
 * a group; hasHeader marks the first position of each group, and getItemOffsets leaves space above
 * it. On each onDrawOver, onLayoutHeaders gets a cached header per id through getHeader, computes
 * each shown header's top with getHeaderTop and passes it to the displayer. It then tells the
 * displayer which headers to keep. Cached headers live until invalidateHeaders.
 */
package com.ralvavan.afdptemplatemodule.component.stickyrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
   Sticky headers decoration supporting grids (using the GridLayoutManager SpanSizeLookup)

   And add the possibility to add a callback allowing to display headers elsewhere (like on a separated view)
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Receives header views and their offsets; RecyclerViewHeaderContainer implements it to show
     * them in a separate view.
     */
    public static interface OnHeaderViewDisplayer {
        void onRemoveAllHeaders();

        void onDisplayHeaderAtPosition(View headerView, int left, int top);

        /**
         * onLayoutHeaders passes the headers still shown, and the container implementation removes
         * every other one.
         */
        void onRefreshHeaderViews(List<View> headerListToRemove);
    }


    private StickyHeaderAdapter _stickyAdapter;
    /**
     * Header holders keyed by header id. A holder is bound only when created, so its content comes
     * from the first position that requested that id until the cache is cleared.
     */
    private Map<Long, RecyclerView.ViewHolder> _headerCache;
    private OnHeaderViewDisplayer _onHeaderViewDisplayer;
    /**
     * Holders already displayed in the current onLayoutHeaders pass, so a header shared by several
     * visible children is shown only once.
     */
    private List<RecyclerView.ViewHolder> _holderCache = new ArrayList<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        _stickyAdapter = adapter;
        _headerCache = new HashMap<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items that start a group get a top gap equal to the header's measured height, so the
        // separately displayed header does not cover them; other items get no gap.
        final int adapterPosition = parent.getChildAdapterPosition(view);

        if (hasHeader(parent, adapterPosition)) {
            View headerView = getHeader(parent, adapterPosition).itemView;
            outRect.set(0, headerView.getMeasuredHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        onLayoutHeaders(parent, state);
    }

    /**
     * Creates a {@link android.support.v7.widget.RecyclerView.ViewHolder} and{@link android.view.View}, binds the data and caches it.
     * using the provided {@link com.ralvavan.afdptemplatemodule.component.stickyrecyclerview.StickyHeaderAdapter}.
     */
    public RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        final long key = _stickyAdapter.getHeaderId(position);
        final RecyclerView.ViewHolder holder;

        if (_headerCache.containsKey(key)) {
            holder = _headerCache.get(key);
        } else {
            holder = _stickyAdapter.onCreateHeaderViewHolder(parent);
            final View header = holder.itemView;
            _stickyAdapter.onBindHeaderViewHolder(holder, position);

            // Width is the parent's exact width and height is unbounded, minus the parent's
            // padding. A header without layout params is treated as MATCH_PARENT by WRAP_CONTENT,
            // so it measures to full width and its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = header.getLayoutParams() == null ? ViewGroup.LayoutParams.MATCH_PARENT : header.getLayoutParams().width;
            int childHeight = header.getLayoutParams() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : header.getLayoutParams().height;

            childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), childWidth);
            childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), childHeight);

            header.measure(childWidth, childHeight);

            _headerCache.put(key, holder);
        }

        return holder;
    }

    /**
     * Clears the header view cache. Headers will be recreated and
     * rebound on list scroll after this method has been called.
     */
    public void invalidateHeaders() {
        // The displayer is cleared first, so no header views from the old cache stay on screen.
        if (_onHeaderViewDisplayer != null) {
            _onHeaderViewDisplayer.onRemoveAllHeaders();
        }
        _headerCache.clear();
    }

    public void onLayoutHeaders(RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();

        _holderCache.clear();

        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            View child = parent.getChildAt(layoutPos);

            int adapterPos = parent.getChildAdapterPosition(child);
            // Called for every visible child even when no header is shown, which fills the cache
            // for each visible id.
            RecyclerView.ViewHolder holder = getHeader(parent, adapterPos);

            // The first visible child always shows its group's header, which is the sticky one;
            // other children show a header only when they start a group.
            if (layoutPos == 0 || hasHeader(parent, adapterPos)) {
                if (!_holderCache.contains(holder)) {
                    _holderCache.add(holder);

                    View headerView = holder.itemView;
                    final int top = getHeaderTop(parent, child, headerView, adapterPos, layoutPos);

                    if (_onHeaderViewDisplayer != null) {
                        _onHeaderViewDisplayer.onDisplayHeaderAtPosition(headerView, 0, top);
                    }
                }
            }
        }

        // is last item
        int nextAdapterPos = count > 0 ? parent.getChildAdapterPosition(parent.getChildAt(count - 1)) + 1 : 0;
        // The header of the next, not yet visible group is shown directly under the last child
        // when that child ends above the RecyclerView's bottom. For example, if the last child is
        // position 9 with bottom 700, the parent's bottom is 800 and position 10 starts a group,
        // the header for 10 is shown with top 700.
        boolean isLastView = count > 0 && nextAdapterPos < parent.getAdapter().getItemCount() && hasHeader(parent, nextAdapterPos) && (parent.getChildAt(count - 1).getBottom() < parent.getBottom());

        if (isLastView) {
            View child = parent.getChildAt(count - 1);
            int adapterPos = parent.getChildAdapterPosition(child);
            RecyclerView.ViewHolder holder = getHeader(parent, adapterPos + 1);
            if (!_holderCache.contains(holder)) {
                _holderCache.add(holder);
                View headerView = holder.itemView;
                int top = child.getBottom();
                if (_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onDisplayHeaderAtPosition(headerView, 0, top);
                }
            }
        }

        if (_onHeaderViewDisplayer != null) {
            List<View> headerListToKeep = new ArrayList<>();
            for (RecyclerView.ViewHolder viewHolder : _holderCache) {
                if (viewHolder.itemView != null) {
                    headerListToKeep.add(viewHolder.itemView);
                }
            }
            _onHeaderViewDisplayer.onRefreshHeaderViews(headerListToKeep);
        }
    }

    /**
     * The header's top is the child's top minus the header height and the child's top margin. For
     * the first visible child the header sticks at 0, unless the next group's first item is close
     * enough to push it up. With both headers 50 high, no margin and that item at top 80, the
     * offset is 80 - (50 + 50) = -20, so the sticky header sits 20 pixels above the top.
     */
    public int getHeaderTop(RecyclerView parent, View child, View headerView, int adapterPos, int layoutPos) {
        int nextViewHeightWithMargins = 0;
        int top;

        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            nextViewHeightWithMargins = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin;
        }

        int y = child.getTop() - headerView.getMeasuredHeight() - nextViewHeightWithMargins;

        if (layoutPos == 0) {
            int count = parent.getChildCount();
            long currentId = _stickyAdapter.getHeaderId(adapterPos);
            // find next view with header and compute the offscreen push if needed
            for (int i = 1; i < count; i++) {
                int adapterPosHere = adapterPos + i;
                long nextId = _stickyAdapter.getHeaderId(adapterPosHere);
                if (nextId != currentId) {
                    View next = parent.getChildAt(i);
                    RecyclerView.ViewHolder holder = getHeader(parent, adapterPosHere);
                    int headerViewHeight = holder.itemView.getMeasuredHeight();

                    if (next.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        nextViewHeightWithMargins = ((ViewGroup.MarginLayoutParams) next.getLayoutParams()).topMargin;
                    }

                    int offset = next.getTop() - (headerView.getMeasuredHeight() + (headerViewHeight - nextViewHeightWithMargins));
                    if (offset < 0) {
                        return offset;
                    }
                    // Only the first later group is checked; if it is far enough away, the header
                    // stays at max(0, y).
                    break;
                }
            }

            // just our current sticky
            top = Math.max(0, y);
        } else {
            top = y;
        }

        return top;
    }

    /**
     * Position 0 always starts a group. Any other position is compared with the position one row
     * above it. In a grid with span count 3 and span size 1, position 7 compares with 4; a
     * full-width item with span size 3 gives 3 / 3 = 1 and compares with 6.
     */
    public boolean hasHeader(RecyclerView parent, int position) {
        if (position == 0) {
            return true;
        }

        int previous = 0;

        // Check if is gridLayout
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            previous = Math.max(0, position - ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position));
        } else {
            // Linear
            previous = Math.max(0, position - 1);
        }


        // An id different from the compared position's id means this position begins a new group.
        return _stickyAdapter.getHeaderId(position) != _stickyAdapter.getHeaderId(previous);
    }

    public OnHeaderViewDisplayer getOnHeaderViewDisplayer() {
        return _onHeaderViewDisplayer;
    }

    public void setOnHeaderViewDisplayer(OnHeaderViewDisplayer onHeaderViewDisplayer) {
        this._onHeaderViewDisplayer = onHeaderViewDisplayer;
    }
}
