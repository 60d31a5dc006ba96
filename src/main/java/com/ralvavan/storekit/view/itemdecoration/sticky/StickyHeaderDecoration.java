/*
 * Reserves space above each RecyclerView item that begins a new header group, and reports where
 * each group's header should float so that it sticks to the top while the list scrolls. Header
 * groups come from string ids supplied by a StickyHeaderAdapterInterface, and neighbouring
 * positions with ids that are equal when case is ignored share one header. Header holders are
 * created, bound and measured once per id and then cached. On every draw pass, onLayoutHeaders
 * walks the visible children, computes a top for each header to show, and hands the views and
 * coordinates to an OnHeaderViewDisplayer. The decoration itself draws nothing on the canvas.
 */
package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StickyHeaderDecoration ItemDecoration
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Receives the results of header placement, since the decoration only reports positions and
     * leaves adding, moving and removing header views to this callback.
     */
    public interface OnHeaderViewDisplayer {

        void onDisplayHeaderAtPosition(View headerView, int x, int y);

        void onRefreshHeaderViews(List<View> headerViewList);

        void onRemoveAllHeaders();

        void onRemoveHeaderView(View currentHeaderView);
    }

    /**
     * StickyAdapter that will publish informations for the decorator
     */
    private StickyHeaderAdapterInterface _stickyAdapter;


    /**
     * Header holders keyed by the string form of the header id, one per id seen until
     * recycleStickyWithPosition removes it.
     */
    private Map<String, RecyclerView.ViewHolder> _headerCache;
    /**
     * Holders placed during the latest onLayoutHeaders pass, which recycleStickyWithPosition reads
     * so that it never removes a header that is still shown.
     */
    private List<RecyclerView.ViewHolder> _holderCache = new ArrayList<>();

    /**
     * OnHeaderViewDisplayer implementation to manage floating view
     */
    private OnHeaderViewDisplayer _onHeaderViewDisplayer;

    private int _previousHeaderPos;

    /**
     * Leaves the adapter unset, so setStickyAdapter must be called before the list lays out or
     * draws, because every header lookup goes through it.
     */
    public StickyHeaderDecoration() {
        _headerCache = new HashMap<>();
    }

    /**
     * Constructor
     */
    public StickyHeaderDecoration(StickyHeaderAdapterInterface adapter) {
        _stickyAdapter = adapter;
        _headerCache = new HashMap<>();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // if the item starts a header section, reserve the header height on top of it
        int position = parent.getChildAdapterPosition(view);

        int top = 0;
        // Only the first item of a group gets the gap, sized to the measured header height so that
        // the header fits above it in the list flow.
        if (position != RecyclerView.NO_POSITION && hasHeader(parent, position)) {
            View header = getHeader(parent, position).itemView;
            top = header.getMeasuredHeight();
        }

        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Runs after the items are drawn, so header positions follow the current scroll offset on
        // every frame.
        onLayoutHeaders(parent, state);
    }

    public RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        View header = null;
        RecyclerView.ViewHolder holder;
        String key = "" + _stickyAdapter.getHeaderId(position);
        if (key != null && _headerCache.containsKey(key)) {
            holder = _headerCache.get(key);
            header = holder.itemView;
        } else {
            // On a cache miss the adapter creates and binds the holder once, and later positions
            // in the same group reuse it without rebinding.
            holder = _stickyAdapter.onCreateHeaderViewHolder(parent, position);
            header = holder.itemView;
            _stickyAdapter.onBindHeaderViewHolder(holder, position);
            // The width is forced to the list width and the height is left unspecified, then
            // getChildMeasureSpec subtracts the list padding and applies the header's layout
            // params, so a wrap_content header measures to its content height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(),
                    header.getLayoutParams().height);

            header.measure(childWidth, childHeight);

            _headerCache.put(key, holder);
        }

        return holder;
    }


    public void onLayoutHeaders(RecyclerView parent, RecyclerView.State state) {

        int position = 0;
        int top = 0;
        int count = parent.getChildCount();

        RecyclerView.ViewHolder currentHolder = null;

        // Cleared so that it holds only the headers placed in this pass.
        _holderCache.clear();

        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            // get position from parent
            position = parent.getChildAdapterPosition(child);

            // Children that are being removed or are not yet bound have no adapter position and
            // are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            // Called for every child, which also fills the cache for each group as it scrolls into
            // view.
            currentHolder = getHeader(parent, position);

            // The contains check keeps a header from being reported twice in one pass.
            boolean hasHeader = currentHolder != null && hasHeader(parent, position) && !_holderCache.contains(currentHolder);
            // The first visible child always reports its group's header, which is the sticky one,
            // even in mid-group; other children report a header only when they start a group.
            if (i == 0 || hasHeader) {
                _holderCache.add(currentHolder);
                View header = currentHolder.itemView;
                top = getHeaderTop(parent, child, header, position, i);
                if (_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onDisplayHeaderAtPosition(header, 0, top);
                }
            }
        }
        if (_onHeaderViewDisplayer != null) {
            List<View> headerListToKeep = new ArrayList<>();
            for (RecyclerView.ViewHolder viewHolder : _holderCache) {
                if (viewHolder.itemView != null)
                    headerListToKeep.add(viewHolder.itemView);
            }
            // The displayer receives the full set of header views placed in this pass.
            _onHeaderViewDisplayer.onRefreshHeaderViews(headerListToKeep);
        }
    }

    /**
     * By default the header sits directly above its child, less the child's top margin. For the
     * first visible child (layoutPosition 0) the header is clamped to 0 instead, unless the next
     * group pushes it up. The loop finds the first position whose id differs from the current one
     * and takes the bottom of the child just before it. Example: a header height of 40 and that
     * child's bottom at 25 with a bottom margin of 0 gives an offset of 25 - 40 = -15, so the
     * header is drawn 15 pixels above the top edge.
     */
    public int getHeaderTop(RecyclerView parent, View child, View header, int position, int layoutPosition) {


        int nextViewHeightMargins = 0;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            nextViewHeightMargins = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin;
        }

        int top = child.getTop() - header.getMeasuredHeight() - nextViewHeightMargins;

        if (layoutPosition == 0) {
            int count = parent.getChildCount();
            String currentId = _stickyAdapter.getHeaderId(position);

            // find next view with header and compute the offscreen push if needed
            for (int i = 1; i < count; i++) {
                // Treats child i as showing adapter position position + i.
                String nextId = _stickyAdapter.getHeaderId(position + i);
                if (currentId != null && nextId != null && !currentId.equalsIgnoreCase(nextId)) {
                    View next = parent.getChildAt(i - 1);
                    child = next;
                    if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        nextViewHeightMargins = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin;
                    }
                    int offset = child.getBottom() - (header.getMeasuredHeight() - nextViewHeightMargins);
                    if (offset < 0) {
                        return offset;
                    } else {
                        break;
                    }
                }
            }

            // With no push from the next group, a first child scrolled to a top of -100 still gets
            // a header top of 0.
            top = Math.max(0, top);
        }
        return top;
    }

    /**
     * A position starts a group when its id differs, ignoring case, from the id one row back. In a
     * GridLayoutManager one row back is spanCount / spanSize positions, so with 4 spans and a span
     * size of 2, position 5 is compared with position 3. Positions closer than that step to 0 all
     * count as headed whenever position 0 has an id, so the whole first row gets the gap. A null
     * id never has a header.
     */
    public boolean hasHeader(RecyclerView parent, int position) {
        int coeff = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            coeff = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position);
        }
        if (position - coeff < 0) {
            return _stickyAdapter.getHeaderId(0) != null;
        } else {
            int p = Math.max(0, position - coeff);
            return (_stickyAdapter.getHeaderId(position) == null) ? false : !_stickyAdapter.getHeaderId(position).equalsIgnoreCase(_stickyAdapter.getHeaderId(p));
        }
    }

    public OnHeaderViewDisplayer getOnHeaderViewDisplayer() {
        return _onHeaderViewDisplayer;
    }

    public void setOnHeaderViewDisplayer(OnHeaderViewDisplayer onHeaderViewDisplayer) {
        _onHeaderViewDisplayer = onHeaderViewDisplayer;
    }

    /**
     * Only the displayer is told to drop its views, and the header cache is left as it is.
     */
    public void invalidateHeaders() {
        if (_onHeaderViewDisplayer != null) {
            _onHeaderViewDisplayer.onRemoveAllHeaders();
        }
    }

    /**
     * Drops the cached header of a group that has scrolled out of view. A position above the first
     * visible item uses its own id, and one below the last visible item uses the id of the
     * position before it. The layout manager must be a LinearLayoutManager or a subclass such as
     * GridLayoutManager because of the cast. A header placed in the latest onLayoutHeaders pass is
     * never dropped.
     */
    public void recycleStickyWithPosition(RecyclerView parent, int layoutPosition) {
        String key = "" + null;
        RecyclerView.ViewHolder currentHolder;

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager != null) {
            if (layoutPosition < layoutManager.findFirstVisibleItemPosition()) {
                key = "" + _stickyAdapter.getHeaderId(layoutPosition);
            } else if (layoutPosition > layoutManager.findLastVisibleItemPosition()) {
                key = "" + _stickyAdapter.getHeaderId(layoutPosition - 1);
            }
        }

        if (key != null && _headerCache.containsKey(key)) {
            currentHolder = _headerCache.get(key);
            if (!_holderCache.contains(currentHolder)) {
                View currentHeaderView = currentHolder.itemView;
                if (currentHeaderView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) currentHeaderView;
                    viewGroup.removeAllViews();
                }
                if (_onHeaderViewDisplayer != null) {
                    _onHeaderViewDisplayer.onRemoveHeaderView(currentHeaderView);
                    // Removing the key makes the next getHeader for this group create, bind and
                    // measure a fresh holder.
                    _headerCache.remove(key);
                }
            }
        }
    }

    public StickyHeaderAdapterInterface getStickyAdapter() {
        return _stickyAdapter;
    }

    public void setStickyAdapter(StickyHeaderAdapterInterface stickyAdapter) {
        this._stickyAdapter = stickyAdapter;
    }
}
