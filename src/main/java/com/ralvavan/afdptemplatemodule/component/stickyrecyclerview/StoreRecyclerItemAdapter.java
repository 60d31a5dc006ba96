/*
 * Feeds a RecyclerView of kiosk issues whose first row is a highlighted issue and whose later rows
 * are ordinary issues, and also serves sticky headers through StickyHeaderAdapter. The adapter
 * builds no views itself: row views are created and bound by a pluggable StoreRecyclerItemFactory,
 * and header views by a StoreRecyclerHeaderFactory, both given in the constructor or swapped
 * through the setters. getItemViewType picks the row type, onCreateViewHolder maps that type to a
 * factory create method and a holder class, and onBindViewHolder routes the same type to the
 * matching bind method. The row count is the size of the dataset list.
 */
package com.ralvavan.afdptemplatemodule.component.stickyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class StoreRecyclerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements StickyHeaderAdapter<StoreRecyclerItemAdapter.HeaderViewHolder>
{

    /**
     * Row type ids returned by getItemViewType; HEADER_ITEM_TYPE marks the highlighted first row,
     * while sticky headers come from getHeaderId and the header factory instead.
     */
    public final static int HEADER_ITEM_TYPE = 0;
    public final static int ISSUE_ITEM_TYPE = 1;
    public final static int NO_CONTENT_TYPE = 2;
    /**
     * Creates and fills row views per type; the highlighted bind receives only a position and no
     * holder, so any state for that row has to live in the factory.
     */
    public interface StoreRecyclerItemFactory
    {
        View createHighlightedIssueView(ViewGroup parent, Context context);

        View createIssueView(ViewGroup parent, Context context);

        View createNoContentView(ViewGroup parent, Context context);

        void onBindNoContentView(Context context, NoContentViewHolder holder, int position);

        void onBindHighlightedIssueView(Context context, int position);

        void onBindIssueView(Context context, ItemViewHolder holder, int position);
    }

    /**
     * Creates and fills sticky header views; onCreateHeaderViewHolder and onBindHeaderViewHolder
     * call it without a null check, so it must be set whenever headers are drawn.
     */
    public interface StoreRecyclerHeaderFactory
    {
         View createHeaderView(ViewGroup parent, Context context);
         void onBindHeaderView(Context context, HeaderViewHolder holder, int position);
    }

    protected Context _context;

    /**
     * Held by reference, not copied: getItemCount reads its size on each call, so edits to the
     * caller's list change the row count.
     */
    protected List<IssueKiosk> _dataset;

    /**
     * Read on every create and bind call; when null, highlighted and issue rows get no holder and
     * binds are skipped.
     */
    public StoreRecyclerItemFactory _storeRecyclerItemFactory;

    public StoreRecyclerHeaderFactory _storeRecyclerHeaderFactory;

    /**
     * Registers itself as the click listener of its root view in the constructor and forwards each
     * click to listener; listener is public, so a bind method can replace it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public IssueGridItemListener listener;
        public ItemViewHolder(View v, IssueGridItemListener listener) {
            super(v);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onIssueGridItemClick(v);
        }

        public interface IssueGridItemListener
        {
            void onIssueGridItemClick(View v);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class ItemHighlightedViewHolder extends RecyclerView.ViewHolder
    {
        public ItemHighlightedViewHolder(View v)
        {
            super(v);
        }
    }

    public static class NoContentViewHolder extends RecyclerView.ViewHolder
    {
        public NoContentViewHolder(View v)
        {
            super(v);
        }
    }

    /**
     * Fallback used by the two-argument constructor: each create method returns a null view and
     * each bind does nothing, so it only fills the slot until a real factory is set.
     */
    static StoreRecyclerItemFactory defaultStoreRecyclerItemFactory = new StoreRecyclerItemFactory()
    {
        @Override
        public View createHighlightedIssueView(ViewGroup parent, Context context)
        {
            return null;
        }

        @Override
        public View createIssueView(ViewGroup parent, Context context)
        {
            return null;
        }

        @Override
        public View createNoContentView(ViewGroup parent, Context context)
        {
            return null;
        }

        @Override
        public void onBindHighlightedIssueView(Context context, int position)
        {

        }

        @Override
        public void onBindIssueView(Context context, ItemViewHolder holder, int position)
        {

        }

        @Override
        public void onBindNoContentView(Context context, NoContentViewHolder holder, int position)
        {

        }
    };

    /**
     * Header counterpart of the default item factory, also returning null views and binding
     * nothing.
     */
    static StoreRecyclerHeaderFactory defaultStoreRecyclerHeaderFactory = new StoreRecyclerHeaderFactory()
    {
        @Override
        public View createHeaderView(ViewGroup parent, Context context)
        {
            return null;
        }

        @Override
        public void onBindHeaderView(Context context, HeaderViewHolder holder, int position)
        {

        }
    };

    /**
     * Starts with the default factories; real ones can be set through the setters before the
     * RecyclerView creates views.
     */
    public StoreRecyclerItemAdapter(Context context, List<IssueKiosk> myDataset)
    {
        this(context, myDataset, defaultStoreRecyclerItemFactory, defaultStoreRecyclerHeaderFactory);
    }

    public StoreRecyclerItemAdapter(Context context, List<IssueKiosk> myDataset, StoreRecyclerItemFactory storeRecyclerItemFactory, StoreRecyclerHeaderFactory storeRecyclerHeaderFactory)
    {
        _context = context;
        _dataset = myDataset;
        _storeRecyclerItemFactory = storeRecyclerItemFactory;
        _storeRecyclerHeaderFactory = storeRecyclerHeaderFactory;
    }

    /**
     * Maps a row type to a factory create call and holder class: NO_CONTENT_TYPE always gets a
     * NoContentViewHolder, even around a null view when no factory is set, while the highlighted
     * and issue types get a holder only when a factory exists and otherwise return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        View v = null;


        if(viewType == NO_CONTENT_TYPE)
        {
            if (_storeRecyclerItemFactory != null)
            {
                v = _storeRecyclerItemFactory.createNoContentView(parent, _context);
            }
            vh = new NoContentViewHolder(v);
        }

        else if(viewType == HEADER_ITEM_TYPE)
        {
            if(_storeRecyclerItemFactory != null)
            {
                v = _storeRecyclerItemFactory.createHighlightedIssueView(parent, _context);
                vh = new ItemHighlightedViewHolder(v);
            }
        }

        else
        {
            if(_storeRecyclerItemFactory != null)
            {
                v = _storeRecyclerItemFactory.createIssueView(parent, _context);
                // Each issue holder starts with a listener that ignores clicks; onBindIssueView
                // can assign holder.listener to react to them.
                vh = new ItemViewHolder(v, new ItemViewHolder.IssueGridItemListener()
                {
                    @Override
                    public void onIssueGridItemClick(View v) {

                    }
                });
            }
        }


        return vh;
    }

    /**
     * Worked numbers: position 0 is always HEADER_ITEM_TYPE. Later positions are ISSUE_ITEM_TYPE
     * while the dataset is not empty. So with 5 items, positions 1 to 4 are issues, and with
     * exactly 2 items, position 1 is an issue.
     */
    @Override
    public int getItemViewType(int position)
    {
        // NO_CONTENT_TYPE survives only when position is above 0 and the dataset is empty.
        int viewType = NO_CONTENT_TYPE;

        if (position == 0)
        {
            viewType = HEADER_ITEM_TYPE;
        }
        else if(!_dataset.isEmpty())
        {
            viewType = ISSUE_ITEM_TYPE;
        }

        return viewType;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // The literal 1 is ISSUE_ITEM_TYPE. Each branch casts the holder to the class
        // onCreateViewHolder built for that type, so the type checks here and there must stay in
        // step.
        if(1 == holder.getItemViewType()) {
            if (_storeRecyclerItemFactory != null) {
                _storeRecyclerItemFactory.onBindIssueView(_context, (ItemViewHolder) holder, position);
            }
        } else if(holder.getItemViewType() == NO_CONTENT_TYPE) {
            if (_storeRecyclerItemFactory != null) {
                _storeRecyclerItemFactory.onBindNoContentView(_context, (NoContentViewHolder) holder, position);
            }
        } else {
            // Every other type, in practice HEADER_ITEM_TYPE, lands here; the highlighted bind
            // gets the position only.
            if (_storeRecyclerItemFactory != null) {
                _storeRecyclerItemFactory.onBindHighlightedIssueView(_context, position);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount()
    {
        // The highlighted row at position 0 is the first dataset entry, not an extra row added on
        // top of the list.
        return _dataset.size();
    }

    @Override
    public long getHeaderId(int position)
    {
        // Position 0 gets header id 0 and every later position gets 1, so the rows fall under two
        // header ids; with 5 items the ids run 0, 1, 1, 1, 1.
        return position > 0 ? 1 : 0;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        // Wraps whatever view the header factory returns; the default header factory returns null.
        return new HeaderViewHolder(_storeRecyclerHeaderFactory.createHeaderView(parent, _context));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewholder, int position)
    {
        _storeRecyclerHeaderFactory.onBindHeaderView(_context, viewholder, position);
    }



    public StoreRecyclerItemFactory getStoreRecyclerItemFactory() {
        return _storeRecyclerItemFactory;
    }

    /**
     * Holders created earlier keep their views; only later create and bind calls use the new
     * factory.
     */
    public void setStoreRecyclerItemFactory(StoreRecyclerItemFactory storeRecyclerItemFactory) {
        _storeRecyclerItemFactory = storeRecyclerItemFactory;
    }

    public StoreRecyclerHeaderFactory getStoreRecyclerHeaderFactory() {
        return _storeRecyclerHeaderFactory;
    }

    public void setStoreRecyclerHeaderFactory(StoreRecyclerHeaderFactory storeRecyclerHeaderFactory) {
        _storeRecyclerHeaderFactory = storeRecyclerHeaderFactory;
    }
}
