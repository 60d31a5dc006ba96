/*
 * Drives the detail screen of one issue: the caller sets the current IssueKiosk, and the read,
 * download, buy, cancel and delete actions hand it to the issue manager with the given source or
 * format. getTitle loads the issue's title in two stages, a get call first and then a request call
 * if the title id has not been requested yet. Each delivered answer attaches the title to the
 * current issue and informs every registered listener. The controller is also the purchase
 * listener for buy, so purchase outcomes come back here and are broadcast.
 */
package com.ralvavan.storekit.controller.implement;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreKitIssueDetailControllerImpl implements StoreKitIssueDetailControllerInterface, IssueManagerRequestListener, TitleServiceListener, KioskKitPurchaseListener {

    /**
     * The issue that every action works on; set it through setCurrentIssueKiosk before calling
     * them, since they pass it on as it is.
     */
    protected IssueKiosk _currentIssueKiosk;
    protected Title _title;

    protected Context _context;

    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;
    protected List<StoreKitIssueDetailControllerListener> _issueDetailListenerList;

    /**
     * Cleared by getTitle and set once a title has been delivered, so a later failure does not
     * replace it.
     */
    protected boolean _titleAlreadyNotified;

    public StoreKitIssueDetailControllerImpl(Context context) {
        _context = context;
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _issueDetailListenerList = new ArrayList<>();
    }

    @Override
    public IssueKiosk getCurrentIssueKiosk() {
        return _currentIssueKiosk;
    }

    @Override
    public void setCurrentIssueKiosk(IssueKiosk issueKiosk) {
        _currentIssueKiosk = issueKiosk;
    }

    @Override
    public void addIssueDetailListener(StoreKitIssueDetailControllerListener issueDetailListener) {
        if (!_issueDetailListenerList.contains(issueDetailListener)) {
            _issueDetailListenerList.add(issueDetailListener);
        }
    }

    @Override
    public void removeIssueDetailListener(@Nullable StoreKitIssueDetailControllerListener issueDetailListener) {
        _issueDetailListenerList.remove(issueDetailListener);
    }

    @Override
    public void getTitle() {

        if (_currentIssueKiosk != null) {

            _titleAlreadyNotified = false;
            _titleService.getTitleWithId(_currentIssueKiosk.getTitleBundleId(), this);
        }
    }

    @Override
    public void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId) {
    }

    @Override
    public void read(Activity activity, String sourceId, Map<String, Object> readerExtras, String issueId, KioskDialogListener dialogListener) {
        _issueManager.setReadDialogListener(dialogListener);
        _issueManager.read(activity, _currentIssueKiosk, sourceId, readerExtras);
    }

    @Override
    public void download(String sourceId) {
        _issueManager.download(_context, _currentIssueKiosk, sourceId);
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType) {
        _issueManager.buy(activity, _currentIssueKiosk, sourceType, formatType, this);
    }

    @Override
    public void cancelDownload(String sourceId) {
        _issueManager.cancelDownload(_context, _currentIssueKiosk, sourceId);
    }

    @Override
    public void delete() {
        _issueManager.deleteZaves(_currentIssueKiosk);
    }

    @Override
    public void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk) {
        _issueManager.acquiredFromSubscription(issueKiosk);
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    /**
     * Example: the first answer is a null title for an id not yet requested, so nothing is
     * broadcast and requestTitleWithId is issued; the second answer is broadcast even if null,
     * since the id now counts as requested. A failure broadcasts the title held so far, and only
     * if none was delivered.
     */
    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {

        if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {

            if (!_titleAlreadyNotified) {
                updateTitle(_title, error);
            }
        } else {
            _title = title;
            // _currentIssueKiosk is read again here, so it must still be set when the answer
            // arrives.
            boolean isTitleAlreadyRequested = _titleService.hasTitleAlreadyBeenRequested(_currentIssueKiosk.getTitleBundleId());

            if (_title != null || isTitleAlreadyRequested) {

                _titleAlreadyNotified = true;
                updateTitle(title, error);
            }

            if (!isTitleAlreadyRequested) {
                _titleService.requestTitleWithId(_currentIssueKiosk.getTitleBundleId(), this);
            }
        }
    }

    /**
     * Stores the title on the current issue, when there is one, before telling the listeners, so
     * they can also read it from the issue.
     */
    private void updateTitle(Title title, ConnectionError connectionError) {

        if (_currentIssueKiosk != null) {

            _currentIssueKiosk.setTitle(title);
        }

        for (StoreKitIssueDetailControllerListener detailListener : _issueDetailListenerList) {
            detailListener.onTitleGot(title, connectionError);
        }
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
    }

    /**
     * Only the error is forwarded; the request id and whether a message was already shown are not
     * passed on.
     */
    @Override
    public void onPurchaseFailed(String requestId, ConnectionError connectionError, boolean errorMessageAlreadyShown) {
        for (StoreKitIssueDetailControllerListener detailListener : _issueDetailListenerList) {
            detailListener.onIssueBoughtFailed(connectionError);
        }
    }

    /**
     * Both caches are cleared before the listeners are told, so any reload a listener starts comes
     * after the clearing; only the product id is passed on.
     */
    @Override
    public void onPurchaseCompleted(String requestId, String productId) {

        // Refresh caches
        _issueManager.invalidateCaches();
        _titleService.invalidateCaches();

        for (StoreKitIssueDetailControllerListener detailListener : _issueDetailListenerList) {
            detailListener.onIssueBoughtSucceed(productId);
        }
    }
}
