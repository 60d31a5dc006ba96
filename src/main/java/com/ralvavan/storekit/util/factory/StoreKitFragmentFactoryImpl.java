/*
 * Builds detail-screen fragments for store content. The fragment class is chosen from either a
 * data object or an id plus a class. The two createDetailFragment overloads only dispatch to the
 * typed create methods. Each typed method builds the fragment through its static newInstance
 * factory and marks it retained. Input that matches no known type gives null, so callers must
 * check the result before using it.
 */
package com.ralvavan.storekit.util.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;
import com.ralvavan.storekit.fragment.StoreModelFragment;

public class StoreKitFragmentFactoryImpl implements StoreKitFragmentFactoryInterface {

    //----------------------------------------------------------------------------------------------
    // Public attributes
    //----------------------------------------------------------------------------------------------

    public static final String STORE_KIT_BACKSTACK_ANCHOR = "STORE_KIT_BACKSTACK_ANCHOR";

    //----------------------------------------------------------------------------------------------
    // Create detail fragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Fragment createDetailFragment (Object data) {

        // The checks run in the order Issue, Title, Category, StoreModel, and the first match
        // wins. Null data, or any other type, fails every instanceof test and the method returns
        // null.
        Fragment fragment = null;
        if (data instanceof Issue) {
            fragment = createDetailIssueFragment((Issue) data);
        } else if (data instanceof Title) {
            fragment = createDetailTitleFragment((Title) data);
        } else if (data instanceof Category) {
            fragment = createDetailCategoryFragment((Category) data);
        } else if (data instanceof StoreModel){
            fragment = createDetailStoreModelFragment((StoreModel)data);
        }

        return fragment;
    }

    @Override
    public Fragment createDetailFragment (String dataId, Class clazz) {
        Fragment fragment = null;

        // Matching uses exact class equality, so a subclass of Issue passed as clazz matches
        // nothing here, unlike the instanceof checks in the other overload. A null clazz also
        // returns null.
        if (Issue.class.equals(clazz)) {
            fragment = createDetailIssueFragment(dataId);
        } else if (Title.class.equals(clazz)) {
            fragment = createDetailTitleFragment(dataId);
        } else if (Category.class.equals(clazz)) {
            fragment = createDetailCategoryFragment(dataId);
        } else if (StoreModel.class.equals(clazz)){
            // The StoreModel id overload always returns null, so this branch never yields a
            // fragment.
            fragment = createDetailStoreModelFragment(dataId);
        }

        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // Issue detail fragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Fragment createDetailIssueFragment (Issue data) {

        Fragment fragment = StoreKitIssueFragment.newInstance(data);
        // Retaining the instance keeps this fragment object across activity re-creation, such as a
        // rotation, instead of destroying and rebuilding it. Every typed method below does the
        // same.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailIssueFragment (String id) {

        // Same as the object overload, but the fragment is built from the id alone.
        Fragment fragment = StoreKitIssueFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // Title detail fragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Fragment createDetailTitleFragment (Title data) {

        Fragment fragment = StoreKitTitleFragment.newInstance(data);
        fragment.setRetainInstance(true);
        return fragment;
    }
    @Override
    public Fragment createDetailTitleFragment (String id) {

        Fragment fragment = StoreKitTitleFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // Category detail fragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Fragment createDetailCategoryFragment (Category data) {

        Fragment fragment = StoreKitCategoryFragment.newInstance(data);
        fragment.setRetainInstance(true);
        return fragment;
    }
    @Override
    public Fragment createDetailCategoryFragment (String id) {

        Fragment fragment = StoreKitCategoryFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }


    //----------------------------------------------------------------------------------------------
    // Store Model detail fragment
    //----------------------------------------------------------------------------------------------

    @Override
    public Fragment createDetailStoreModelFragment (StoreModel data) {

        // Only the model's key reaches the fragment, not the model itself. A null data throws here
        // when getKey is called.
        Fragment fragment = StoreModelFragment.newInstance(data.getKey());
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailStoreModelFragment (String id) {

       // Builds nothing, so asking createDetailFragment for a StoreModel by id also produces null.
       return null;
    }

}
