/*
 * Contract for building detail fragments: each kind (issue, title, category, store model) comes
 * from a loaded object or from its id, plus two generic forms.
 */
package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;

/**
 * Builds the detail fragment of an issue, title, category or store model.
 */
public interface StoreKitFragmentFactoryInterface {

    /**
     * Generic form that takes any of the four data types.
     */
    Fragment createDetailFragment(Object data);

    /**
     * The class tells which of the four kinds the id belongs to.
     */
    Fragment createDetailFragment(String dataId, Class clazz);

    Fragment createDetailIssueFragment(Issue data);

    Fragment createDetailIssueFragment(String dataId);

    Fragment createDetailTitleFragment(Title data);

    Fragment createDetailTitleFragment(String dataId);

    Fragment createDetailCategoryFragment(Category data);

    Fragment createDetailCategoryFragment(String dataId);

    Fragment createDetailStoreModelFragment(StoreModel data);

    Fragment createDetailStoreModelFragment(String dataId);
}
