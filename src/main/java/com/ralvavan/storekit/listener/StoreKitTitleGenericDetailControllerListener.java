/*
 * Callbacks for asynchronous title detail loads: one for the Title itself and one for its issues,
 * each carrying a ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface StoreKitTitleGenericDetailControllerListener {

    void titleLoaded(Title title, ConnectionError error);

    void issuesTitleLoaded(List<IssueKiosk> issues, Title title, ConnectionError error);
}
