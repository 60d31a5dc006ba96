/*
 * Builds a category detail screen from fragment arguments: each factory stores either a bare
 * category id or a whole Category plus its id, and onCreateView inflates the layout, resolves the
 * id and hands it to the NextGenCategoryDetailView. The resolved id is kept in _categoryId, a
 * field inherited from StoreKitCategoryFragment.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;

import java.io.Serializable;

public class NextGenCategoryDetailFragment extends StoreKitCategoryFragment {

    public static NextGenCategoryDetailFragment newInstance(String categoryId) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();

        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The id is stored beside the serialized Category so it can still be read by key alone;
     * category must be non-null, since getId is called on it.
     */
    public static NextGenCategoryDetailFragment newInstance(Category category) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("ARG_FRAGMENT_ITEM", category);
        args.putString("ARG_FRAGMENT_ITEM_ID", category.getId());
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.category_detail_fragment, container, false);
        NextGenCategoryDetailView detailView = (NextGenCategoryDetailView) rootView.findViewById(R.id.category_detail_view);
        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String categoryIdArg = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // A Category argument wins over the plain id; when it is absent or not a Category, the
            // stored id string is used, which may itself be null.
            _categoryId = item instanceof Category ? ((Category) item).getId() : categoryIdArg;
        }

        // With a null or empty id, updateView is skipped and the inflated layout is returned
        // unbound.
        if (!TextUtils.isEmpty(_categoryId)) {
            detailView.updateView(_categoryId);
        }

        return rootView;
    }
}
