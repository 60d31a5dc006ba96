/*
 * Shows the detail screen of one issue by inflating a layout that holds an issue detail view and
 * passing it an issue id. Two factories fill the arguments: one with the serialized issue plus its
 * id, the other with the id only. When the view is created, the id from a stored issue takes
 * precedence over the plain string, and without any non-empty id the detail view is not updated.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import java.io.Serializable;

public class StoreKitIssueFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";
    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    protected String _issueId;

    /**
     * The issue must be non-null, as its getId is read while building the arguments.
     */
    public static StoreKitIssueFragment newInstance(final Issue issue){

        StoreKitIssueFragment storeKitIssueFragment = new StoreKitIssueFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, issue);
        args.putString(ARG_FRAGMENT_ITEM_ID, issue.getId());

        storeKitIssueFragment.setArguments(args);

        return storeKitIssueFragment;
    }

    /**
     * Only the id is stored, so onCreateView finds no Issue and uses this string.
     */
    public static StoreKitIssueFragment newInstance(final String issueId){

        StoreKitIssueFragment storeKitIssueFragment = new StoreKitIssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, issueId);

        storeKitIssueFragment.setArguments(args);

        return storeKitIssueFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager places the returned view in the
        // container.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storekit_detail_issue, container, false);
        final StoreKitIssueDetailView storeKitIssueDetailView = (StoreKitIssueDetailView) contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null){

            final Serializable itemSerializable = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            final String itemId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // With the id-only factory getSerializable yields null, the instanceof check fails,
            // and itemId is taken.
            _issueId = itemSerializable instanceof Issue ? ((Issue) itemSerializable).getId() : itemId;
        }


        // A null or empty id leaves the detail view as inflated, without calling updateView.
        if (!TextUtils.isEmpty(_issueId)) {

            storeKitIssueDetailView.updateView(_issueId);
        }

        return contentView;
    }

}
