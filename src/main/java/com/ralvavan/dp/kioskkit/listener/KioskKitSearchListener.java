package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import java.util.List;

public interface KioskKitSearchListener {
    /**
     * @param entities an ArrayList of the searched kind (categories, titles or issues), empty on error
     */
    void onEntitiesWithSearchTermRetrieved(List<?> entities, String searchTerm, ConnectionError error);
}
