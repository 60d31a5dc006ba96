/*
 * Keeps its own copy of one level's categories and binds each row to a CategoryNavigationItemView,
 * whose click goes to onCategoryClicked. The controller and the loading indicator come from
 * setters and may be missing: without a controller every tap opens the detail screen, and without
 * an indicator no loading is shown. Going down a level shows the indicator, and the next setdata
 * call hides it.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one level of the category tree. A tap on a category holding sub-categories goes down a
 * level (through the navigation controller, the fragment keeping the scroll of the level it
 * leaves); a tap on any other category opens its detail screen.
 */
public class CategoryNavigationAdapter extends RecyclerView.Adapter<CategoryNavigationAdapter.CategoryViewHolder> {

    protected Context _context;
    protected StoreKitCategoryNavigationFragment _fragment;
    protected StoreKitCategoryNavigationControllerInterface _categoryNavigationController;
    protected ProgressBar _loadingIndicator;
    /**
     * Starts empty, so the list shows no rows until setdata is called.
     */
    protected List<Category> _dataset = new ArrayList<>();

    public CategoryNavigationAdapter(Context context, StoreKitCategoryNavigationFragment fragment) {
        _context = context;
        _fragment = fragment;
    }

    public void setCategoryNavigationController(StoreKitCategoryNavigationControllerInterface categoryNavigationController) {
        _categoryNavigationController = categoryNavigationController;
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        _loadingIndicator = loadingIndicator;
    }

    public List<Category> getDataset() {
        return _dataset;
    }

    /**
     * Shows the given categories (none for null) and hides the loading indicator.
     */
    public void setdata(List<Category> categories) {
        // A copy, so that later changes to the caller's list cannot change the rows without a
        // notify.
        _dataset = categories != null ? new ArrayList<>(categories) : new ArrayList<Category>();
        if (_loadingIndicator != null) {
            _loadingIndicator.setVisibility(View.GONE);
        }
        // A full rebind, since a new level replaces every row.
        notifyDataSetChanged();
    }

    /**
     * Protected so that subclasses can supply their own row view; it is called for each new
     * holder.
     */
    protected CategoryNavigationItemView createCategoryNavigationItemView(Context context) {
        return new CategoryNavigationItemView(context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryNavigationItemView itemView = createCategoryNavigationItemView(_context);
        // Rows are created without a parent, so the full-width layout params are set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final Category category = _dataset.get(position);
        holder._itemView.updateModel(category);
        // Set again on every bind, so that a recycled row opens the category it now shows.
        holder._itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryClicked(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    protected void onCategoryClicked(Category category) {
        // Going down needs both a category of type CATEGORY and a controller; a category holding
        // other kinds of items, or a missing controller, leads to the detail screen.
        if (CategoryTypeOfItems.CATEGORY == category.getTypeOfItems() && _categoryNavigationController != null) {
            if (_fragment != null) {
                // Saves the scroll of the level being left under its id before the controller is
                // asked for the new level.
                _fragment.addCurrentScroll(_categoryNavigationController.getCategoryId());
            }
            if (_loadingIndicator != null) {
                _loadingIndicator.setVisibility(View.VISIBLE);
            }
            _categoryNavigationController.getSubcategoriesForCategoryId(category.getId());
            _categoryNavigationController.getCategoryById();
        } else {
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(_context);
            // The category itself travels in the intent as the EXTRA_ITEM extra.
            detailIntent.putExtra("EXTRA_ITEM", category);
            _context.startActivity(detailIntent);
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept with its own type so that binding can call updateModel without a cast.
         */
        final CategoryNavigationItemView _itemView;

        CategoryViewHolder(CategoryNavigationItemView itemView) {
            super(itemView);
            _itemView = itemView;
        }
    }
}
