/*
 * Fetches a single store model by key and locale, or a list of store models by key, from the store
 * model coordinator, and sends the results to two separately held listeners. A single-model load
 * reads first and, when the coordinator says the key and locale were not yet requested, sends a
 * request whose answer returns to onStoreModelRetrieved. A list load requests or reads depending
 * on whether the key was already requested, and falls back once to a read on connection or session
 * errors. Both flows write _storeModelKey, so the latest load of either kind sets the key their
 * callbacks use.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.Internet;

import java.util.List;
import java.util.Locale;

/**
 * Controller used to retrieve a store model or a store model list
 */
public class StoreModelControllerImpl implements StoreModelControllerInterface
{
    // ******************** VARIABLES ******************** //

    /**
     * Context of the view
     */
    private Context _context;

    /**
     * Store model coordinator
     */
    private StoreModelCoordinatorInterface _storeModelCoordinator;

    /**
     * Listener for single-model loads, set by the first call only.
     */
    private StoreModelControllerListener _storeModelControllerListener;

    /**
     * Listener for list loads, replaced on every loadStoreModelList call.
     */
    private StoreModelControllerListener _storeModelListControllerListener;

    /**
     * Kept so the follow-up check and request in onStoreModelRetrieved use the same locale as the
     * load.
     */
    protected Locale _storeModelLocale;

    /**
     * True once a model, or the already-requested case, has been reported; cleared at each
     * single-model load.
     */
    private boolean _storeModelAlreadyNotified;

    /**
     * True until a list is delivered or the single fallback read is used; starts true and is reset
     * by each list load.
     */
    private boolean _storeModelListAlreadyNeedToBeNotified = true;

    /**
     * Shared by both flows; the callbacks read it because they receive no key.
     */
    private String _storeModelKey;
    // ******************** CONSTRUCTOR ******************** //

    public StoreModelControllerImpl(Context context)
    {
        _context = context;
        _storeModelCoordinator = StoreKitApplication.getInstance().getStoreModelCoordinator();
    }

    @Override
    public void loadStoreModel(@Nullable String storeModelKey, @Nullable StoreModelControllerListener storeModelControllerListener)
    {
        // Convenience overload using the device's default locale at call time.
        loadStoreModel(storeModelKey, Locale.getDefault(), storeModelControllerListener);
    }

    @Override
    public void loadStoreModel(String storeModelKey, Locale storeModelLocale, StoreModelControllerListener storeModelControllerListener)
    {
        _storeModelLocale = storeModelLocale;
        // Cleared so a previous load cannot suppress this load's error report.
        _storeModelAlreadyNotified = false;
        if (_storeModelControllerListener == null)
        {
            _storeModelControllerListener = storeModelControllerListener;
        }
        _storeModelKey = storeModelKey;

        // The boolean flag is passed to the coordinator as is.
        _storeModelCoordinator.getStoreModelWithKeyAndLocale(storeModelKey, storeModelLocale, true, this);
    }

    @Override
    public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError)
    {
        if (_storeModelControllerListener != null)
        {
            // A real error is reported only if nothing was delivered yet, so a failed follow-up
            // request after a delivered model is silent.
            if (connectionError != null && connectionError.getType() != ConnectionError.ConnectionErrorType.NoError)
            {
                if (!_storeModelAlreadyNotified)
                {
                    _storeModelControllerListener.storeModelLoaded(storeModel, connectionError);
                }
            }
            else
            {
                // Null or NoError counts as success; the requested state is checked for this key
                // and locale.
                boolean alreadyRequested = _storeModelCoordinator.hasStoreModelWithKeyAlreadyBeenRequested(_storeModelKey, _storeModelLocale);
                // Reports even a null model once the key was already requested, so the listener is
                // not left waiting.
                if (storeModel != null || alreadyRequested)
                {
                    _storeModelAlreadyNotified = true;
                    _storeModelControllerListener.storeModelLoaded(storeModel, connectionError);
                }
                // First-time keys trigger a request whose answer re-enters this method.
                if (!alreadyRequested)
                {
                    _storeModelCoordinator.requestStoreModelWithKeyAndLocale(_storeModelKey, _storeModelLocale, this);
                }
            }
        }
    }

    @Override
    public void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError)
    {

    }

    @Override
    public void loadStoreModelList(String storeModelKey, StoreModelControllerListener storeModelControllerListener)
    {
        // Re-arms the single fallback read for this list load.
        _storeModelListAlreadyNeedToBeNotified = true;
        _storeModelKey = storeModelKey;
        _storeModelListControllerListener = storeModelControllerListener;

        // Decides the path: a key never requested goes to the coordinator's request; otherwise the
        // list is read with the flag false.
        boolean alreadyRequested = _storeModelCoordinator.hasStoreModelListWithKeyAlreadyBeenRequested(_storeModelKey);

        if (!alreadyRequested)
        {
            _storeModelCoordinator.requestStoreModelListWithKey(_storeModelKey, this);
        }
        else
        {
            _storeModelCoordinator.getStoreModelListWithKey(storeModelKey, false, this);
        }
    }

    @Override
    public void onStoreModelListRetrieved(List<StoreModel> storeModelList, ConnectionError connectionError)
    {
        if (_storeModelListControllerListener != null)
        {
            // Errors of type NoError, or a null error, take the success branch below.
            if (connectionError != null && connectionError.getType() != ConnectionError.ConnectionErrorType.NoError)
            {
                boolean isConnexionError = false;
                if (connectionError == null && !Internet.checkInternetConnection(_context))
                {
                    isConnexionError = true;
                }

                // Connection and session errors both count as connectivity failures that allow the
                // fallback.
                isConnexionError |= (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError);
                isConnexionError |= (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError);
                // Read again here because the coordinator's state may have changed since
                // loadStoreModelList.
                boolean alreadyRequested = _storeModelCoordinator.hasStoreModelListWithKeyAlreadyBeenRequested(_storeModelKey);

                // On a connection or session error, fall back once to the locally available list
                if (isConnexionError && _storeModelListAlreadyNeedToBeNotified && !alreadyRequested)
                {
                    // Cleared before the read so that a second failure, arriving through this same
                    // method, goes to storeModelErrorLoaded instead of looping.
                    _storeModelListAlreadyNeedToBeNotified = false;
                    _storeModelCoordinator.getStoreModelListWithKey(_storeModelKey, false, this);
                }
                else
                {
                    // Every other error, or a repeat failure after the fallback, reaches the
                    // listener as an error only.
                    _storeModelListControllerListener.storeModelErrorLoaded(connectionError);
                }
            }
            else
            {
                // Marks the list as delivered, which stops any later fallback for this load.
                _storeModelListAlreadyNeedToBeNotified = false;
                // The list is passed as received, along with the null or NoError error.
                _storeModelListControllerListener.storeModelListWithKeyLoaded(storeModelList, connectionError);
            }
        }
    }

    /**
     * Persist notifications are not used by this controller.
     */
    @Override
    public void onStoreModelListPersisted(List<StoreModel> storeModel, ConnectionError connectionError)
    {

    }
}
