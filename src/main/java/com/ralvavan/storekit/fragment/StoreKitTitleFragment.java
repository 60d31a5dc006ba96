/*
 * Shows one title's detail screen. A factory method stores either a whole Title or only its id in
 * the fragment arguments. onCreateView then inflates the layout, works out the title id from those
 * arguments and passes it to the embedded StoreKitTitleDetailView.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

import java.io.Serializable;

public class StoreKitTitleFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";
    
    
    /**
     * Title id worked out in onCreateView; it stays null when the fragment has no arguments.
     */
    protected String _titleId;
    
    public StoreKitTitleFragment() {
        
    }
    
    /**
     * Stores both the serialized Title and its id; item must not be null, because getId is called
     * on it here.
     */
    public static StoreKitTitleFragment newInstance(Title item) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, item);
        args.putString(ARG_FRAGMENT_ITEM_ID, item.getId());
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Stores only the id, so onCreateView falls back to the plain string.
     */
    public static StoreKitTitleFragment newInstance(String itemId) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        Context context = getActivity();
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_storekit_detail_title, container, false);
        
        StoreKitTitleDetailView storeKitTitleDetailView = (StoreKitTitleDetailView)contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String itemId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A Title in the arguments takes priority over the stored id string; the string is
            // used when the item is absent or is not a Title.
            _titleId = item instanceof Title ? ((Title) item).getId() : itemId ;
        }
        
        // A null or empty id leaves the detail view untouched rather than loading nothing.
        if(!TextUtils.isEmpty(_titleId)) {
            storeKitTitleDetailView.updateView(_titleId);
        }
        
        return contentView;
    }
    
}
