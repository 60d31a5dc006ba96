package com.ralvavan.storekit.controller;

import com.ralvavan.storekit.controller.interfaces.StoreElementFeaturedItemControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;

/**
 * Interface that will provide all different controllers.
 *
 */
public interface StoreKitControllerFactoryInterface {
    /**
     * Get the StoreModel controller
     * @return StoreModelControllerInterface.
     */
    StoreModelControllerInterface getStoreModelController();

    /**
     * Get the StoreKitCategoryGenericDetailController
     * @return StoreKitCategoryGenericDetailControllerInterface.
     */
    StoreKitCategoryGenericDetailControllerInterface getStoreKitCategoryGenericDetailController();

    /**
     * Get the StoreKitIssueGenericDetailController
     * @return StoreKitIssueGenericDetailControllerInterface.
     */
    StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController();

    /**
     * Get the StoreKitTitleGenericDetailController
     * @return StoreKitTitleGenericDetailControllerInterface.
     */
    StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController();

    /**
     * Get the StoreElementFeaturedItemController
     * @return StoreElementFeaturedItemControllerInterface.
     */
    StoreElementFeaturedItemControllerInterface getStoreElementFeaturedItemController();

    /**
     * Get the StoreElementStoreModelListController
     * @return StoreElementStoreModelListControllerInterface.
     */
    StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController();

    /**
     * Get the StoreKitIssueDetailController
     * @return StoreKitIssueDetailControllerInterface.
     */
    StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController();

    /**
     * Get the StoreKitCategoryNavigationController
     * @return StoreKitCategoryNavigationControllerInterface.
     */
    StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController();

}
