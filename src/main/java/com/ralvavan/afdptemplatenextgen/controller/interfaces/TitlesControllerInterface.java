/*
 * Declares a titles controller contract: set a listener, request all titles, which come back as a
 * list with a ConnectionError, and clear the title cache.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface TitlesControllerInterface {

    void setListener(TitleControllerListener titleControllerListener);

    void getAllTitles();

    void clearTitleCache();

    interface TitleControllerListener {
        void onAllTitlesGot(List<Title> list, ConnectionError connectionError);
    }
}
