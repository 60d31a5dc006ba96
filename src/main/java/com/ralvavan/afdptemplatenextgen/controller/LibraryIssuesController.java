/*
 * Loads a title's purchased issues page by page from the issue manager, sorted on publication
 * date, and passes each answer to a LibraryIssuesListener. getIssues adds the title to a
 * purchased-issue filter and requests one page of _requestLimit issues at _offset. The answer
 * arrives in onRequestIssueKiosksGot, which uses the MoreToLoad entry of the request info to move
 * _offset to the next page. The listener comes from setListener; answers that arrive while it is
 * null reach no one.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

/**
 * This controller provides the purchased issues of a title to the template, page by page,
 * ordered by publication date
 *
 */
public class LibraryIssuesController implements LibraryIssuesControllerInterface, IssueManagerRequestListener
{
    protected static final int GRID_LINE_LIMIT = 6;
    protected static final int MAX_GRID_COLUMNS = 6;

    protected IssueManagerInterface _issueManager;
    /**
     * Set false when a load starts and refreshed only from a successful answer that carries a
     * MoreToLoad entry.
     */
    protected boolean _moreToLoad;
    protected int _offset;
    // Offset of the last request: its cached and its network answers move to the same next page.
    protected int _requestedOffset;
    protected LibraryIssuesListener _listener;

    private com.ralvavan.dp.connection.model.request.PurchasedIssueFilter _purchasedIssueFilter;
    private PurchasedIssueOrder _purchasedIssueOrder;

    /**
     * Page size: each request asks for this many issues, and the offset advances by it.
     */
    protected int _requestLimit = 36;

    @Override
    public boolean isMoreToLoad()
    {
        return _moreToLoad;
    }

    public LibraryIssuesController(Context context)
    {
        this._purchasedIssueFilter = new com.ralvavan.dp.connection.model.request.PurchasedIssueFilter();
        this._purchasedIssueOrder = new PurchasedIssueOrder();
        // Issues are sorted on their publication date only.
        this._purchasedIssueOrder.addPurchasedOrderField(PurchasedIssueOrder.PurchasedFieldOrderEnum.publicationDate);
        this._issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();

    }


    /**
     * This method is used in order to set a callback listener
     *
     * @param listener result of this listener
     */
    @Override
    public void setListener(LibraryIssuesControllerInterface.LibraryIssuesListener listener)
    {
        this._listener = listener;
    }

    @Override
    public void getIssues(String titleId, LibraryIssuesListener listener)
    {
        this._moreToLoad = false;
        // The title id is added to the filter object held by this controller, which every later
        // request reuses.
        setPurchasedFilter(titleId);
        callRetrieveIssuesByTitleId(titleId);
    }

    protected void setPurchasedFilter(String titleId)
    {
        this._purchasedIssueFilter.addTitleId(titleId);
    }

    protected void callRetrieveIssuesByTitleId(String titleId)
    {
        this._requestedOffset = this._offset;
        // The boolean argument after the order is true only for the first page, at offset 0.
        this._issueManager.retrievePurchasedIssuesFiltered(this._requestLimit, this._offset, null, this._purchasedIssueFilter, this._purchasedIssueOrder,
                this._offset == 0, this, false, false);
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    /**
     * Updates the paging state and sends the issues to the listener
     */
    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {
        // Example with a limit of 36: a request at offset 0 answered with MoreToLoad true sets
        // _offset to 36. A second answer for that same request sets it to 36 again, not 72. An
        // error, or an answer without a MoreToLoad entry, leaves both _moreToLoad and _offset
        // unchanged.
        if((error == null || ConnectionError.ConnectionErrorType.NoError == error.getType()) && requestInfo != null && requestInfo.containsKey("MoreToLoad"))
        {
            this._moreToLoad = (Boolean)requestInfo.get("MoreToLoad");
            if(this._moreToLoad)
            {
                this._offset = this._requestedOffset + _requestLimit;
            }
        }
        if(this._listener != null)
        {
            // The listener gets the issues and the error whether or not the paging state changed.
            this._listener.onIssuesGot(issueKiosks, error);
        }
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks,
                                                   @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }
}
