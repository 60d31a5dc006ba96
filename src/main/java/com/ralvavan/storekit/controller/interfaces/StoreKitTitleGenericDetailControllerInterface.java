/*
 * Contract for a title detail controller that loads the title and its issues, reporting to the
 * listener passed to each call, and that itself receives the title service and issue manager
 * callbacks.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

/**
 * Loads a title and its issues.
 */
public interface StoreKitTitleGenericDetailControllerInterface extends TitleServiceListener, IssueManagerRequestListener {

    void loadTitle(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener);

    void loadIssuesForTitle(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener);

    /**
     * Unlike the other overloads, the limit comes last.
     */
    void loadIssuesForTitleWithLimit(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener, int limit);
}
