package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.billing.StoreBilling;

import java.util.ArrayList;
import java.util.List;

/**
 * Restores the user's purchases from the store: asks the store which products the user owns and
 * tells the caller when the answer came. Only one restore runs at a time; a restore asked while
 * one runs is told when that one ends.
 */
public class RestoreManager {

    private static RestoreManager _instance;

    private final List<RestoreListener> _pendingListeners = new ArrayList<RestoreListener>();

    private boolean _restoring;

    public static synchronized RestoreManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new RestoreManager();
        }
        return _instance;
    }

    private RestoreManager() {
    }

    /**
     * @return the name of the store the purchases are restored from
     */
    public String getMarketName() {
        return StoreBilling.getInstance().getMarketName();
    }

    /**
     * Start restoring the purchases.
     *
     * @param activity shows the message
     * @param message told to the user while restoring, may be empty
     * @param listener told on the main thread when the restore ended, may be null
     */
    public void startRestore(Activity activity, String message, final RestoreListener listener) {
        if (!TextUtils.isEmpty(message) && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        synchronized (this) {
            if (listener != null) {
                _pendingListeners.add(listener);
            }
            if (_restoring) {
                return;
            }
            _restoring = true;
        }
        StoreBilling.getInstance().restore(new StoreBilling.RestoreListener() {
            @Override
            public void onRestoreAnswered(List<String> productIds) {
                List<RestoreListener> listeners;
                synchronized (RestoreManager.this) {
                    _restoring = false;
                    listeners = new ArrayList<RestoreListener>(_pendingListeners);
                    _pendingListeners.clear();
                }
                for (RestoreListener restoreListener : listeners) {
                    restoreListener.onRestoreFinished();
                }
            }
        });
    }

    public interface RestoreListener {
        void onRestoreFinished();
    }
}
