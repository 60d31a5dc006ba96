/*
 * Callbacks for one category requested by id: a "Got" and a "Persisted" call, each with a
 * connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

public interface KioskKitCategoryListener {
    void onRequestCategoryByIdGot(Category category, ConnectionError error);

    void onRequestCategoryByIdPersisted(Category category, ConnectionError error);
}
