/*
 * Two callbacks for title requests, one for a list of titles and one for a single title, each with
 * its error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import java.util.List;

public interface KioskKitTitleListener {
    void onTitlesUpdated(List<Title> titles, ConnectionError error);

    void onTitleUpdated(Title title, ConnectionError error);
}
