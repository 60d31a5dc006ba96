/*
 * Title loader for push settings: it asks the title service for all titles and forwards every
 * answer to the listener, caching only the successful ones. A non-empty cached list is replayed
 * through onRequestTitlesGot with a null error instead of fetching again, until clearTitleCache
 * empties it.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.ArrayList;
import java.util.List;

public class PushSettingsTitleController implements TitlesControllerInterface, TitleServiceListener{

    private TitleServiceInterface _titleService;
    private TitlesControllerInterface.TitleControllerListener _listener;
    private List<Title> _titlesList = new ArrayList<>();

    public PushSettingsTitleController(){
        _titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }


    @Override
    public void setListener(TitleControllerListener listener) {
        _listener = listener;
    }

    @Override
    public void clearTitleCache() {
        _titlesList.clear();
    }

    @Override
    public void getAllTitles() {
        if (_titlesList.size()>0){
            onRequestTitlesGot(_titlesList,null);

        }else {
            _titleService.getAllTitles(false,Long.valueOf(-1),Long.valueOf(-1),this);

            // A request is sent only if the service reports that one with these arguments has not
            // been made yet.
            if (!_titleService.hasAllTitleAlreadyBeenRequested(false,-1,-1,true)){
                _titleService.requestAllTitles(false,-1,-1,true,this);
            }
        }
    }


    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError connectionError) {

        // A null error, or an error of type NoError, counts as success; failed answers are still
        // forwarded below but leave the cache as it was.
        if (connectionError == null || ConnectionError.ConnectionErrorType.NoError == connectionError.getType()){
            _titlesList = titles;
        }

        if (_listener != null){
            // Forwards the received list rather than _titlesList, so on failure the listener sees
            // the list that came with the error.
            _listener.onAllTitlesGot(titles,connectionError);
        }
    }
}
