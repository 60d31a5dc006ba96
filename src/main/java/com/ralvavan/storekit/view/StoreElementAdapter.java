/*
 * A RecyclerView adapter that shows a list of store elements, splitting its input into normal rows
 * and sticky header elements. updateItems syncs each part into its own list through
 * RecyclerViewAdapterUtils, each with a dedicated observer. It also builds a map from each row to
 * the id of the sticky element that last came before it. The sticky-header methods use that map to
 * find and bind the header for a row. Row and header binding both go through
 * buildStoreElementView, which picks a view builder from the element's render and type.
 */
package com.ralvavan.storekit.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapterInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoreElementAdapter extends RecyclerView.Adapter<StoreElementAdapter.StoreElementViewHolder> implements StickyHeaderAdapterInterface<StoreElementAdapter.StoreElementViewHolder>, Parcelable {

    private static final String TAG = "StoreElementAdapter";
    /**
     * Set in onAttachedToRecyclerView and passed to every view builder. It stays null until the
     * adapter is attached.
     */
    private RecyclerView _recyclerView;
    protected Context _context;
    /**
     * Holds only non-sticky elements. These are the rows, and getItemCount counts this list alone.
     */
    private ArrayList<StoreElement> _dataItems;
    /**
     * Holds only sticky elements. They are never rows, only bound as headers.
     */
    private ArrayList<StoreElement> _headerDataItems;
    /**
     * Maps each row to the id of the nearest sticky element before it in the last input, and each
     * sticky element to null.
     */
    private HashMap<StoreElement, String> _storeElementPreviousStickyIdMap;

    public StoreElementAdapter(Context context) {
        this._context = context;
        _dataItems = new ArrayList<>();
        _headerDataItems = new ArrayList<>();
        _storeElementPreviousStickyIdMap = new HashMap<>();
    }

    /**
     * Restores the lists and map in the order writeToParcel writes them. The context stays null
     * until onAttachedToRecyclerView takes it from the RecyclerView. Both observers are still
     * created by their field initializers.
     */
    public StoreElementAdapter(Parcel parcel) {
        this._dataItems = (ArrayList) parcel.readSerializable();
        this._headerDataItems = (ArrayList) parcel.readSerializable();
        this._storeElementPreviousStickyIdMap = (HashMap<StoreElement, String>) parcel.readSerializable();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Java serialization here requires the elements and their map keys to be Serializable, or
        // the write throws.
        dest.writeSerializable(_dataItems);
        dest.writeSerializable(_headerDataItems);
        dest.writeSerializable(_storeElementPreviousStickyIdMap);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public StoreElementAdapter createFromParcel(Parcel in) {
            return new StoreElementAdapter(in);
        }

        @Override
        public StoreElementAdapter[] newArray(int size) {
            return new StoreElementAdapter[size];
        }
    };

    @Override
    public StoreElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(_context).inflate(R.layout.store_element_layout, parent, false);
        return new StoreElementViewHolder(v);
    }

    /**
     * Forwards range events from syncing the row list to this adapter's notifications. It uses the
     * single-item form when exactly one item is touched.
     */
    protected RecyclerView.AdapterDataObserver updateObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemInserted(positionStart);
            } else {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemRemoved(positionStart);
            } else {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    };

    @Override
    public void onBindViewHolder(StoreElementViewHolder holder, int position) {
        // A position at or past the end of the rows binds nothing instead of throwing.
        if (position < _dataItems.size()) {
            StoreElement storeElement = _dataItems.get(position);
            buildStoreElementView(storeElement, holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(StoreElementViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        return _dataItems.size();
    }

    /**
     * Delegates to updateItems, so a first load and a later refresh go through the same sync.
     */
    public void loadData(List<StoreElement> allItems) {
        updateItems(allItems);
    }

    public void updateItems(List<StoreElement> allItems) {

        // Both copies start with all items in input order. Each loop below removes the elements
        // that do not belong in that copy.
        List<StoreElement> stickyElement = new ArrayList<>(allItems);
        List<StoreElement> simpleElement = new ArrayList<>(allItems);

        Iterator<StoreElement> iterator = allItems.iterator();
        while (iterator.hasNext()) {
            StoreElement current = iterator.next();
            if (current.isSticky()) {
                simpleElement.remove(current);
            }
        }
        // Brings _dataItems in line with the non-sticky items over its whole current range.
        // Changes are reported through updateObserver as row notifications.
        RecyclerViewAdapterUtils.updateItems(updateObserver, _dataItems, simpleElement, 0, _dataItems.size());

        iterator = allItems.iterator();
        while (iterator.hasNext()) {
            StoreElement current = iterator.next();
            if (!current.isSticky()) {
                stickyElement.remove(current);
            }
        }
        // Headers are synced the same way, but with their own observer.
        RecyclerViewAdapterUtils.updateItems(updateHeaderObserver, _headerDataItems, stickyElement, 0, _headerDataItems.size());

        // The map is rebuilt from scratch on every update, so no entry from an earlier list
        // remains.
        _storeElementPreviousStickyIdMap.clear();

        // Example: the input [A sticky "h1", B, C, D sticky "h2", E] gives rows [B, C, E] and
        // headers [A, D]. The map sends B and C to h1, E to h2, and A and D to null. A row that
        // comes before the first sticky element gets no entry.
        String previousHeaderId = null;
        for (int i = 0; i < allItems.size(); i++) {
            StoreElement item = allItems.get(i);
            if (!item.isSticky()) {
                if (previousHeaderId != null) {
                    _storeElementPreviousStickyIdMap.put(item, previousHeaderId);
                }
            } else if (item.isSticky()) {
                _storeElementPreviousStickyIdMap.put(item, null); // TODO : to check if we need to remove this line.
                previousHeaderId = item.getId();
            }
        }

    }

    // region display filter

    private void displayStoreElementBanner(StoreElementViewHolder holder, StoreElementBanner storeElementBanner) {
        holder.getStoreElementView().createStoreElementBannerView(_recyclerView, storeElementBanner);
    }

    private void displayStoreElementList(StoreElementViewHolder holder, StoreElementList storeElementList) {
        holder.getStoreElementView().createStoreElementListView(_recyclerView, storeElementList);
    }

    private void displayStoreElementGrid(StoreElementViewHolder holder, StoreElementGrid storeElementGrid) {
        holder.getStoreElementView().createStoreElementGridView(_recyclerView, storeElementGrid);
    }

    private void displayStoreElementCard(StoreElementViewHolder holder, StoreElementCard storeElementCard) {
        holder.getStoreElementView().createStoreElementCardView(_recyclerView, storeElementCard);
    }

    private void displayStoreElementFeaturedItem(StoreElementViewHolder holder, StoreElementFeaturedItem storeElementFeaturedItem, boolean isHeader) {
        holder.getStoreElementView().createStoreElementFeaturedItem(_recyclerView, storeElementFeaturedItem);
    }

    private void displayStoreElementNativeView(StoreElementViewHolder holder, StoreElementNativeView storeElementNativeView, boolean isHeader) {
        holder.getStoreElementView().createStoreElementNativeView(_recyclerView, storeElementNativeView);
    }

    private void displayStoreElementVideo(StoreElementViewHolder holder, StoreElementVideo storeElementVideo) {
        holder.getStoreElementView().createStoreElementVideoView(_recyclerView, storeElementVideo);
    }

    private void displayStoreElementVideoImage(StoreElementViewHolder holder, StoreElementVideo storeElementVideo) {
        holder.getStoreElementView().createStoreElementVideoImageView(_recyclerView, storeElementVideo);
    }

    private void displayStoreElementVideoWeb(StoreElementViewHolder holder, StoreElementVideo storeElementVideo) {
        holder.getStoreElementView().createStoreElementVideoWebView(_recyclerView, storeElementVideo);
    }

    private void displayStoreElementHtmlWeb(StoreElementViewHolder holder, StoreElementHtmlWeb storeElementHtmlWeb, boolean isHeader) {
        holder.getStoreElementView().createStoreElementHtmlWebView(_recyclerView, storeElementHtmlWeb);
    }

    // endregion

    public static class StoreElementViewHolder extends RecyclerView.ViewHolder {

        public StoreElementViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * An item view is either a StickyHeaderContainer, where the element view is found by id
         * store_element_view, or a StoreElementView itself. Any other view makes the cast fail.
         */
        public StoreElementView getStoreElementView() {
            StoreElementView storeElementView;
            if (itemView instanceof StickyHeaderContainer) {
                StickyHeaderContainer container = (StickyHeaderContainer) itemView;
                storeElementView = (StoreElementView) container.findViewById(R.id.store_element_view);
            } else {
                storeElementView = (StoreElementView) itemView;
            }
            return storeElementView;
        }


    }

    public List<StoreElement> getDataItems() {
        return _dataItems;
    }

    // region header interface implementation

    @Override
    public String getHeaderId(int position) {
        // Any exception, such as a position past the end of _dataItems, is swallowed and yields
        // null. Null is also the result for a row with no preceding sticky element.
        String result = null;
        try {
            StoreElement storeElement = _dataItems.get(position);
            if (_storeElementPreviousStickyIdMap.containsKey(storeElement)) {
                result = _storeElementPreviousStickyIdMap.get(storeElement);
            }
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public StoreElementViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {
        View storeElementView = LayoutInflater.from(_context).inflate(R.layout.store_element_layout, parent, false);
        return new StoreElementViewHolder(storeElementView);
    }

    @Override
    public void onBindHeaderViewHolder(StoreElementViewHolder holder, int position) {
        // Here position indexes the rows, not the headers. The header element is reached through
        // the row's mapped id.
        StoreElement dataItem = _dataItems.get(position);
        if (dataItem != null) {
            if (_storeElementPreviousStickyIdMap.containsKey(dataItem)) {
                String headerId = _storeElementPreviousStickyIdMap.get(dataItem);
                // Null when no header id matches, and buildStoreElementView then draws nothing.
                StoreElement headerElement = getStoreElementHeaderFromId(headerId);
                buildStoreElementView(headerElement, holder);
            }
        }
    }

    private StoreElement getStoreElementHeaderFromId(String headerId) {
        StoreElement storeElement = null;
        Iterator<StoreElement> iterator = _headerDataItems.iterator();
        while (iterator.hasNext()) {
            StoreElement headerItem = iterator.next();
            // The id comparison ignores case, and the loop does not stop at a match, so when
            // several headers match the last one is returned.
            if (headerItem.getId().equalsIgnoreCase(headerId)) {
                storeElement = headerItem;
            }
        }
        return storeElement;
    }

    private void buildStoreElementView(StoreElement storeElement, StoreElementViewHolder holder) {
        // An element without a type is skipped, even if it has a render.
        if (storeElement != null && storeElement.getType() != null) {
            StoreElementType type = storeElement.getType();
            StoreElementRender render = storeElement.getRender();
            // Render is checked before type, so an element rendered as GRID, CARD, BANNER or LIST
            // uses that builder whatever its type. Each cast assumes the element's class fits the
            // branch it lands in; otherwise it throws ClassCastException.
            if (StoreElementRender.GRID.equals(render)) {
                displayStoreElementGrid(holder, (StoreElementGrid) storeElement);
            } else if (StoreElementRender.CARD.equals(storeElement.getRender())) {
                displayStoreElementCard(holder, (StoreElementCard) storeElement);
            } else if (StoreElementRender.BANNER.equals(storeElement.getRender())) {
                displayStoreElementBanner(holder, (StoreElementBanner) storeElement);
            } else if (StoreElementRender.LIST.equals(storeElement.getRender())) {
                displayStoreElementList(holder, (StoreElementList) storeElement);
            } else if (StoreElementType.FEATURED_ITEM.equals(type)) {
                displayStoreElementFeaturedItem(holder, (StoreElementFeaturedItem) storeElement, true);
            } else if (StoreElementType.VIEW.equals(type)) {
                displayStoreElementNativeView(holder, (StoreElementNativeView) storeElement, true);
            } else if (StoreElementType.VIDEO.equals(type)) {
                // external videos show an image, video type 0 a native player, any other a web view
                if (((StoreElementVideo) storeElement).getViewType() == StoreElement.StoreElementViewType.viewTypeExternal) {
                    displayStoreElementVideoImage(holder, (StoreElementVideo) storeElement);
                } else if (((StoreElementVideo) storeElement).getVideoType() == 0) {
                    displayStoreElementVideo(holder, (StoreElementVideo) storeElement);
                } else {
                    displayStoreElementVideoWeb(holder, (StoreElementVideo) storeElement);
                }
            } else if (StoreElementType.HTML_WEB.equals(type)) {
                displayStoreElementHtmlWeb(holder, (StoreElementHtmlWeb) storeElement, true);
            }
        }
    }

    /**
     * Events from the header list all reach RecyclerView as item changes at the same indices,
     * never as inserts or removals. This leaves the row count tied to _dataItems, though the
     * indices are positions in the header list.
     */
    protected RecyclerView.AdapterDataObserver updateHeaderObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        _recyclerView = recyclerView;
        // A context given to the constructor is kept. The RecyclerView's context is used only when
        // none was given, as after unparceling.
        if (_context == null) {
            _context = recyclerView.getContext();
        }
    }

    // endregion

}
