/*
 * Overrides the four StoreKit detail builders so that issue and category details, whether built
 * from a model or from an id, use the NextGen fragments. Each fragment passes through retained
 * before it is returned.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;

/**
 * StoreKit detail fragments, with the NextGen look for categories and issues.
 */
public class NextGenFragmentFactory extends StoreKitFragmentFactoryImpl {

    @Override
    public Fragment createDetailIssueFragment(Issue data) {
        return retained(NextGenIssueDetailFragment.newInstance(data));
    }

    @Override
    public Fragment createDetailIssueFragment(String id) {
        return retained(NextGenIssueDetailFragment.newInstance(id));
    }

    @Override
    public Fragment createDetailCategoryFragment(Category data) {
        return retained(NextGenCategoryDetailFragment.newInstance(data));
    }

    @Override
    public Fragment createDetailCategoryFragment(String id) {
        return retained(NextGenCategoryDetailFragment.newInstance(id));
    }

    /**
     * setRetainInstance(true) keeps the fragment object across configuration changes such as
     * rotation, so its fields survive while its view is rebuilt.
     */
    private Fragment retained(Fragment fragment) {
        fragment.setRetainInstance(true);
        return fragment;
    }
}
