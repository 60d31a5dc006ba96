/*
 * Loads the full title list by combining two answers from the title service: a callback with a
 * null error is handled as the database result, and one with an error object as the webservice
 * result. getAllTitles starts both, and onRequestTitlesGot records in the three flags which side
 * has answered and chooses which list to store and report. Once a list is held, getAllTitles
 * replays it instead of fetching until clearTitleCache empties it.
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

public class LibraryTitlesController implements TitlesControllerInterface,TitleServiceListener {

    private static final Long REQUEST_LIMIT = -1L;
    private boolean _hasDBAnswered = false;
    private boolean _hasWSAnswered = false;
    private boolean _hasWSSucceeded = false;
    private List<Title> _titlesList = new ArrayList<>();
    private TitleServiceInterface _titleService;
    private TitlesControllerInterface.TitleControllerListener _listener;
    private Long _offset = -1L;
    /**
     * Kept so that a webservice failure can fall back to what the database returned.
     */
    private List<Title> _titlelistFromDB = new ArrayList<>();

    public LibraryTitlesController(){
        // NextGenApplication must be set up before this runs, since the service comes from its
        // factory.
        _titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _hasDBAnswered = false;
        _hasWSAnswered = false;
    }

    @Override
    public void setListener(TitleControllerListener listener) {
        _listener = listener;
    }

    @Override
    public void getAllTitles() {

        if (_titlesList.size()>0){
            // The null error sends the cache down the database branch, and the flags left by the
            // last fetch decide whether it is reported: one cached title is dropped if that fetch
            // never saw a webservice answer.
            onRequestTitlesGot(_titlesList,null);
        }else{

            // Reset the flags before a new fetch so answers from an earlier fetch are not
            // counted.
            _hasDBAnswered = false;
            _hasWSAnswered = false;
            _hasWSSucceeded = false;

            _titleService.getAllTitles(true,REQUEST_LIMIT,_offset,this);
            if (_titleService.hasAllTitleAlreadyBeenRequested(true,REQUEST_LIMIT.intValue(),_offset.intValue(),false)){
                // No request is sent, so the webservice counts as answered and any database answer
                // handled after this point is reported whatever its size.
                _hasWSAnswered = true;
            }else{
                _titleService.requestAllTitles(true,REQUEST_LIMIT.intValue(),_offset.intValue(),false,this);
            }
        }
    }

    @Override
    public void clearTitleCache() {
        _titlesList.clear();
    }


    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError connectionError) {
        if (connectionError == null){//answer from data base;
            _titlelistFromDB = titles;
            _hasDBAnswered = true;
        }else{//answer from webservice
            _hasWSAnswered = true;
        }

        if (connectionError == null){//data without error from data base

            if (_hasWSAnswered){//we have data from both database and webservice
                //we return only data from webservice but without error;
                if (!_hasWSSucceeded){
                    _titlesList = titles;
                }
                if (_listener != null){
                    _listener.onAllTitlesGot(_titlesList,connectionError);
                }
            }else{
                //we have only data from database
                //it is only reported when it holds more than one title
                if (titles.size()>1){
                    _titlelistFromDB = titles;
                    _titlesList = titles;
                    if (_listener != null){
                        _listener.onAllTitlesGot(_titlesList,connectionError);
                    }
                }
            }


        }else{//data with error from webservice
            // A webservice answer with type NoError is a success, and for the rest of this fetch
            // later database answers no longer replace its list.
            if (ConnectionError.ConnectionErrorType.NoError == connectionError.getType()){

                _hasWSSucceeded = true;
                _titlesList = titles;
                if (_listener != null){
                    _listener.onAllTitlesGot(_titlesList,connectionError);
                }

            }else{//true error from webservice
                // Example: the database returned 3 titles and then the webservice fails, so the
                // listener gets those 3 titles with the error. Without a database answer, the
                // webservice's own list is passed on but not stored.
                if (_hasDBAnswered){

                    _titlesList = _titlelistFromDB;
                    if (_listener != null){
                        _listener.onAllTitlesGot(_titlesList,connectionError);
                    }

                }else{

                    if (_listener != null){
                        _listener.onAllTitlesGot(titles,connectionError);
                    }

                }

            }

        }

    }
}
