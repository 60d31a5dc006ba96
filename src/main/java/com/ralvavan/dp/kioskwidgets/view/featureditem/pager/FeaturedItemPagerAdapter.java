package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.view.cellview.GenericCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewStateListener;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemImageCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemVideoCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.cellview.FeaturedItemWebCellView;
import com.ralvavan.dp.kioskwidgets.view.featureditem.listener.FeaturedItemCellViewStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * With two or more items, the list is wrapped for looping: a copy of the last item goes in front
 * and a copy of the first item goes at the end. The four edge positions reuse views built once per
 * load.
 */
public class FeaturedItemPagerAdapter extends PagerAdapter {

    private List<CellViewItem> _dataItems;
    private Drawable _defaultImageDrawable;

    protected Context _context;

    private GenericCellView _firstView;
    private GenericCellView _lastView;
    private GenericCellView _firstTempView;
    private GenericCellView _lastTempView;

    private CellViewStateListener _cellViewStateListener;
    private ViewGroup _collection;


    public FeaturedItemPagerAdapter(Context context, Drawable defaultImageDrawable) {
        this(context, defaultImageDrawable, null);
    }

    public FeaturedItemPagerAdapter(Context context) {
        this(context, null, null);
    }

    public FeaturedItemPagerAdapter(Context context, Drawable defaultImageDrawable, CellViewStateListener cellViewStateListener) {
        super();
        init(context);
        _defaultImageDrawable = defaultImageDrawable;
        _cellViewStateListener = cellViewStateListener;
    }

    private void init(Context context) {
        _context = context;
        _dataItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return _dataItems != null ? _dataItems.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first container seen is kept so clearData can later find views by tag and remove
        // them.
        if (_collection == null) {
            _collection = container;
        }
        CellViewItem cellViewItem = _dataItems.get(position);
        GenericCellView view = null;
        // With n > 1 items the count is n + 2. Positions 0 and count-1 hold the duplicates, and
        // positions 1 and count-2 hold the natural first and last. These four views were built and
        // filled in loadDataForCircularPurpose.
        if (getCount() > 1) {
            if (isNaturalFirstElementInMultiItems(position)) {
                // NATURAL FIRST VIEW
                view = _firstView;
            } else if (isNaturalLastElementInMultiItems(position)) {
                // NATURAL LAST VIEW
                view = _lastView;
            } else if (isDuplicateFirstElementInMultiItems(position)) {
                // DUPLICATE FIRST VIEW
                view = _firstTempView;
            } else if (isDuplicateLastElementInMultiItems(position)) {
                // DUPLICATE LAST VIEW
                view = _lastTempView;
            }
        }

        // Middle positions and the single-item case get a new view on every call.
        if (view == null) {
            view = buildView(cellViewItem);
        }
        // buildView returns null for an unknown media type. Nothing is added then, and null
        // becomes the page object.
        if (view != null) {
            view.setTag(getTag(position));
            // Fill view with data only if there is a single bannerItem
            // or if this is not one of the first or last views
            if (getCount() == 1 || (!isLastElementInMultiItems(position) && !isFirstElementInMultiItems(position))) {
                view.cellViewUpdated(cellViewItem);
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * Picks the cell view class from the media type, and none and parallax both use the image
     * view. Any other type returns null, because the exception is only printed, never thrown.
     */
    private GenericCellView buildView(CellViewItem cellViewItem) {
        GenericCellView view = null;
        if (FeaturedItemInfo.FeaturedItemMediaType.video == cellViewItem.getMediaType()) {
            // We create the cell view of video
            view = new FeaturedItemVideoCellView(_context, _defaultImageDrawable, _cellViewStateListener);
            ((FeaturedItemVideoCellView) view).setPausedByUser(false);
        } else if (FeaturedItemInfo.FeaturedItemMediaType.web == cellViewItem.getMediaType()) {
            // We create the cell view of web
            view = new FeaturedItemWebCellView(_context, _defaultImageDrawable, _cellViewStateListener);
		} else if (FeaturedItemInfo.FeaturedItemMediaType.none == cellViewItem.getMediaType()
				   || FeaturedItemInfo.FeaturedItemMediaType.parallax == cellViewItem.getMediaType()) {
            // We create the cell view of image
			view = new FeaturedItemImageCellView(_context, _defaultImageDrawable, _cellViewStateListener);
        } else {
            new RuntimeException("Featured Item type unknown " + cellViewItem.getMediaType()).printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null || ((View) object).getParent() != container) {
            return;
        }
        // First and last views are only cleaned if we have more than one element.
        if (isLastElementInMultiItems(position) || isFirstElementInMultiItems(position)) {
            // if we are in multi item mode
            if (getCount() > 1
                // if this is first or last view to remove
                && (isFirstElementInMultiItems(position) || isLastElementInMultiItems(position))) {
                ((FeaturedItemCellViewStateListener) object).cellViewOutOfScreen();
                // Edge views are only detached, without the pre/post removal callbacks, because
                // instantiateItem hands out the same instances again until the next load.
                container.removeView((View) object);
            }
        } else {
            ((FeaturedItemCellViewStateListener) object).cellViewPreRemovedFromContainer();
            container.removeView((View) object);
            ((FeaturedItemCellViewStateListener) object).cellViewPostRemovedFromContainer();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so reloaded
        // items replace the old views.
        return POSITION_NONE;
    }

    public void loadData(List<CellViewItem> dataItems) {
        clearData();
        // The items are copied into the adapter's own list, so later changes to dataItems are not
        // seen.
        _dataItems.addAll(dataItems);
        if (getCount() > 1) {
            // Prepare the adapter for circular purpose only when we have at least two items
            loadDataForCircularPurpose();
        }
        notifyDataSetChanged();
    }

    /**
     * Clean the adapter by notifying listener that its views are removed from container, then clean data items.
     */
    public void clearData() {
        // Edge views that are built but not attached are not found by tag below.
        releaseDetachedView(_firstView);
        releaseDetachedView(_lastView);
        releaseDetachedView(_firstTempView);
        releaseDetachedView(_lastTempView);
        // Without a recorded container there are no views to notify, so _dataItems is emptied
        // directly.
        if (_collection != null) {
            // Notify each view that it is removed
            if (_dataItems != null) {
                for (int i = 0; i < getCount(); i++) {
                    // Only views still attached to the container are found by their tag
                    View v = _collection.findViewWithTag(getTag(i));
                    if (v != null) {
                        ((FeaturedItemCellViewStateListener) v).cellViewPreRemovedFromContainer();
                        ((FeaturedItemCellViewStateListener) v).cellViewPostRemovedFromContainer();
                    }
                }
                _dataItems.clear();
            }
            _collection.removeAllViews();
            _collection = null;
        } else if (_dataItems != null) {
            _dataItems.clear();
        }
        // Drop the prebuilt edge views. The next load with more than one item builds new ones.
        if (_firstView != null) {
            _firstView = null;
        }
        if (_lastView != null) {
            _lastView = null;
        }
        if (_firstTempView != null) {
            _firstTempView = null;
        }
        if (_lastTempView != null) {
            _lastTempView = null;
        }
    }

    private void releaseDetachedView(GenericCellView view) {
        if (view != null && view.getParent() == null) {
            ((FeaturedItemCellViewStateListener) view).cellViewPreRemovedFromContainer();
            ((FeaturedItemCellViewStateListener) view).cellViewPostRemovedFromContainer();
        }
    }

    /**
     * Return the cellViewItem item at given position or null if position is overflow
     *
     * @param position
     * @return Return the cellViewItem or null if position is overflow
     */
    public CellViewItem getItem(int position) {
        CellViewItem cellViewItem = null;
        // Negative positions are not checked here, and the list throws IndexOutOfBoundsException
        // for them.
        if (position < getCount()) {
            cellViewItem = _dataItems.get(position);
        }
        return cellViewItem;
    }


    /**
     * Must run after the items are added and before the list is extended. Indexes 0 and
     * getCount()-1 must still point at the original first and last.
     */
    private void loadDataForCircularPurpose() {
        CellViewItem firstCellViewItem = _dataItems.get(0);
        CellViewItem lastCellViewItem = _dataItems.get(getCount() - 1);
        // Prepare views
        _firstView = buildView(firstCellViewItem);
        _lastView = buildView(lastCellViewItem);
        // The duplicates are separate instances because one view cannot sit at two pager
        // positions. They are filled with cellViewUpdatedTemp instead.
        _firstTempView = buildView(firstCellViewItem);
        _lastTempView = buildView(lastCellViewItem);
        // Update views
        if (_firstView != null) _firstView.cellViewUpdated(firstCellViewItem);
        if (_lastView != null) _lastView.cellViewUpdated(lastCellViewItem);
        if (_firstTempView != null) _firstTempView.cellViewUpdatedTemp(firstCellViewItem);
        if (_lastTempView != null) _lastTempView.cellViewUpdatedTemp(lastCellViewItem);
        //Add first bannerItem at the last position
        _dataItems.add(_dataItems.get(0));
        //Add last bannerItem at the first position
        _dataItems.add(0, _dataItems.get(getCount() - 2));
    }

    private boolean isFirstElementInMultiItems(int position) {
        return isDuplicateFirstElementInMultiItems(position) || isNaturalFirstElementInMultiItems(position);
    }

    private boolean isLastElementInMultiItems(int position) {
        return isDuplicateLastElementInMultiItems(position) || isNaturalLastElementInMultiItems(position);
    }

    private boolean isNaturalFirstElementInMultiItems(int position) {
        // Always 1.
        return position == getCount() - (getCount() - 1);
    }

    private boolean isDuplicateFirstElementInMultiItems(int position) {
        // The last position holds the duplicate of the first element.
        return position == getCount() - 1;
    }

    private boolean isNaturalLastElementInMultiItems(int position) {
        return position == getCount() - 2;
    }

    private boolean isDuplicateLastElementInMultiItems(int position) {
        // The first position holds the duplicate of the last element.
        return position == getCount() - getCount();
    }

    public Object getTag(int position) {
        // getItem returns null at or past getCount(), so an out-of-range position throws
        // NullPointerException here. The position is included because a duplicated item shares its
        // id with the natural one.
        return getItem(position).getId() + position;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

}
