/*
 * Shows the detail screen of one category by inflating a layout that holds a category detail view
 * and passing it a category id. The id comes from the fragment arguments, written by one of two
 * factories: one stores the whole serialized category plus its id, the other stores the id alone.
 * When the view is created, the id of a stored category wins over the plain id string, and if no
 * usable id is found the detail view is left without an update.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

import java.io.Serializable;

public class StoreKitCategoryFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";
    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    protected String _categoryId;

    /**
     * Stores the category and its id; the category must be non-null since its getId is read here.
     */
    public static StoreKitCategoryFragment newInstance(final Category category){

        StoreKitCategoryFragment storeKitCategoryFragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, category);
        args.putString(ARG_FRAGMENT_ITEM_ID, category.getId());

        storeKitCategoryFragment.setArguments(args);

        return storeKitCategoryFragment;
    }

    /**
     * Stores only the id, so onCreateView reads no Category and falls back to this string.
     */
    public static StoreKitCategoryFragment newInstance(final String categoryId){

        StoreKitCategoryFragment storeKitCategoryFragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, categoryId);

        storeKitCategoryFragment.setArguments(args);

        return storeKitCategoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storekit_detail_category, container, false);
        final StoreKitCategoryDetailView storeKitCategoryDetailView = (StoreKitCategoryDetailView) contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null){

            final Serializable itemSerializable = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            final String itemId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // For the id-only factory, getSerializable returns null, the instanceof test fails,
            // and itemId is used instead.
            _categoryId = itemSerializable instanceof Category ? ((Category) itemSerializable).getId() : itemId;
        }


        // A null or empty id skips updateView, leaving the detail view as inflated.
        if (!TextUtils.isEmpty(_categoryId)) {

            storeKitCategoryDetailView.updateView(_categoryId);
        }

        return contentView;
    }

}
