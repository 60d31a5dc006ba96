package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will be used by the library in order to know which is the current view type to display
 *
 */
public class LibraryInitController implements LibraryInitControllerInterface, TitleServiceListener
{
    /**
     * View types sent to OnLibraryInitializedListener.
     */
    public static final int TITLE_VIEW_TYPE = 0;
    public static final int ISSUE_VIEW_TYPE = 1;
    public static final int ERROR_VIEW_TYPE = 2;

    private TitleServiceInterface _titleService;
    /**
     * The DB and web service answers can arrive in either order; this flag, _titlesFromDB and
     * _error carry state from one to the other.
     */
    private boolean _hasDBresponded;
    private boolean _isWSRequested;
    private List<Title> _titlesFromDB;
    private OnLibraryInitializedListener _listener;
    private ConnectionError _error;

    public interface OnLibraryInitializedListener
    {
        /**
         * Called when the application knows which view should be displayed on Library
         *
         * @param viewType view type
         * @param titlesToDisplay list of titles
         * @param error error
         */
        void onLibraryInitialized(int viewType, List<Title> titlesToDisplay, ConnectionError error);
    }


    public LibraryInitController()
    {
        this._hasDBresponded = false;
        this._titlesFromDB = new ArrayList<>();
        this._titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    /**
     * Requests the titles in order to find out which view type the library should display
     *
     * @param listener receives the view type to display
     */
    @Override
    public void getLibraryViewType(OnLibraryInitializedListener listener)
    {
        this._listener = listener;
        // _error is cleared here, so an error saved by an earlier call is not seen by
        // handleDBResponse.
        this._error = null;
        this._hasDBresponded = false;
        this._isWSRequested = !this._titleService.hasAllTitleAlreadyBeenRequested(true, -1, -1, false);

        // Titles from the DB are read every time. The web service is asked only if all titles have
        // not already been requested.
        this._titleService.getAllTitles(true, Long.valueOf(-1L), Long.valueOf(-1L), this);
        if(this._isWSRequested)
        {
            this._titleService.requestAllTitles(true, -1, -1, false, this);
        }
    }

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error)
    {
        // A null error marks the DB answer. Web service answers carry a ConnectionError, of type
        // NoError on success.
        if(error == null)
        {
            handleDBResponse(titles);
        }
        else
        {
            handleWSResponse(titles, error);
        }
    }

    /**
     * Retrieve titles from DB (even expired)
     *
     * If there is more than one title, send to the listener the title view type
     * Else, if a web service error has been saved or no web service answer is awaited, send the
     * issue view type (one title) or the error view type (no title) to the listener
     *
     * @param titles list of titles retrieved from the DB
     */
    private void handleDBResponse(List<Title> titles)
    {
        this._hasDBresponded = true;
        this._titlesFromDB = titles;
        // With one title or none, no saved error and a web service request under way, nothing is
        // sent and the web service answer decides.
        if(titles.size() > 1)
        {
            this._titleService.stopGetAllTitles(true, -1, -1, this);
            // The listener is called without a null check, so getLibraryViewType must have set it.
            this._listener.onLibraryInitialized(TITLE_VIEW_TYPE, titles, null);
        }
        else if(this._error != null || !this._isWSRequested)
        {
            int viewType = titles.size() == 1 ? ISSUE_VIEW_TYPE : ERROR_VIEW_TYPE;
            this._listener.onLibraryInitialized(viewType, titles, this._error);
        }
    }

    /**
     * Handle the titles retrieved from the web service
     *
     * Without error:
     * If there is more than one title, send to the listener the title view type
     * Else if there is only one, send to the listener the issue view type
     * Else send the error view type to the listener
     *
     * With an error, the error is saved and, if the DB has already responded,
     * the issue view type or the error view type is sent according to the titles from the DB
     *
     * @param titles list of titles retrieved from the web service
     * @param error result of the request
     */
    private void handleWSResponse(List<Title> titles, ConnectionError error)
    {
        if(ConnectionError.ConnectionErrorType.NoError == error.getType())
        {
            if(titles.size() > 1)
            {
                this._listener.onLibraryInitialized(TITLE_VIEW_TYPE, titles, error);
            }
            else if(titles.size() == 1)
            {
                this._listener.onLibraryInitialized(ISSUE_VIEW_TYPE, titles, error);
            }
            else
            {
                this._listener.onLibraryInitialized(ERROR_VIEW_TYPE, titles, error);
            }
        }
        else
        {
            this._error = error;
            if(this._hasDBresponded)
            {
                // If the DB returned more than one title, nothing is sent here, because
                // handleDBResponse has already sent TITLE_VIEW_TYPE.
                if(this._titlesFromDB.size() == 1)
                {
                    this._listener.onLibraryInitialized(ISSUE_VIEW_TYPE, this._titlesFromDB, error);
                }
                if(this._titlesFromDB.size() == 0)
                {
                    this._listener.onLibraryInitialized(ERROR_VIEW_TYPE, this._titlesFromDB, error);
                }
            }
        }
    }

}
