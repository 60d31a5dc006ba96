/*
 * Builds a list row with a header (a title text and a see-all button) above a horizontally
 * scrolling RecyclerView, on top of the generic list base class. inflateLayout adds the category
 * list layout to this view, and buildUI then looks up the header widgets in it by id, so the
 * layout must be in place before buildUI runs. Subclasses supply the adapter and the data.
 * updateNoContentView swaps the RecyclerView for a placeholder view placed below the header.
 */
package com.ralvavan.storekit.view.listview.generic;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;

/**
 * Render a RecyclerView with classical header layout:
 * - Title/label
 * - SeeAll Button
 * [void] setSeeAllVisibility(boolean b): Set the seeAll button visible or not.
 *
 * Must be implemented for a particular type. This is an abstract class.
 * Instantiate an adapter and pass to recyclerView. See buildAdapter().
 * Update views with the method updateView()
 * Header TextView: titleTextView
 */

public abstract class StoreKitGenericListHeaderView<T> extends StoreKitGenericListView<T> {

    /**
     * These stay null until buildUI has run. Subclasses read them to fill the header and to attach
     * click handling.
     */
    protected RelativeLayout _headerLayout, _rootRelativeLayout;
    protected Button _seeAllButton;
    protected TextView _titleTextView;

    public StoreKitGenericListHeaderView(Context context) {
        super(context);
    }

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // Each cast assumes the id in the inflated layout belongs to a widget of exactly that
        // type.
        _rootRelativeLayout = (RelativeLayout) findViewById(R.id.base_list_root_relativelayout);
        _headerLayout = (RelativeLayout) findViewById(R.id.base_list_headerLayout);
        _seeAllButton = (Button) findViewById(R.id.base_list_seeAll);
        _titleTextView = (TextView) findViewById(R.id.base_list_title);

        // The see-all button starts hidden, and subclasses show it per element.
        setSeeAllVisibility(false);
        // SRC_ATOP keeps the background's shape and alpha but paints it in the primary dark color.
        _seeAllButton.getBackground().setColorFilter(this.getContext().getResources().getColor(R.color.app_solid_primary_dark_color), PorterDuff.Mode.SRC_ATOP);
        // Top and bottom padding both use the grid interspace, with the bottom one pixel smaller.
        // For example, 16px gives 16 on top and 15 below.
        setPadding(0,this.getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_grid_interspace),0,this.getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_grid_interspace)-1);
    }

    @Override
    protected void inflateLayout() {
        // With attachToRoot true, the layout's children become direct children of this view, which
        // lets findViewById in buildUI reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.storekit_category_list_layout, this, true);
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        // The manager is also kept in the shared _layoutManager field, and it scrolls items left
        // to right.
        _layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager)_layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        return _layoutManager;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button frees its room in the header.
     */
    protected void setSeeAllVisibility(boolean visible) {
        _seeAllButton.setVisibility((visible)? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateNoContentView(boolean isNoContentViewVisible)
    {
        // The class simple name is the tag used to find an earlier placeholder, so repeated calls
        // with true add only one.
        View view = findViewWithTag(BaseListNoContentItemView.class.getSimpleName());
        if(isNoContentViewVisible && view == null)
        {
            view = new BaseListNoContentItemView(getContext());
            view.setTag(BaseListNoContentItemView.class.getSimpleName());
            // The placeholder fills the space under the header, so the title stays visible while
            // the list is empty.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.base_list_headerLayout);
            view.setLayoutParams(params);
            _rootRelativeLayout.addView(view);
        }
        else if(!isNoContentViewVisible && view != null)
        {
            _rootRelativeLayout.removeView(view);
        }

        // This runs on every call, even when no view was added or removed, so the list's
        // visibility always matches the flag.
        _recyclerView.setVisibility(isNoContentViewVisible ? View.GONE : View.VISIBLE);
    }
}
