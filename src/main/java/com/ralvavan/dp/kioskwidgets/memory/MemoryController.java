package com.ralvavan.dp.kioskwidgets.memory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device storage holding the issues and tells its listeners when it runs low or has
 * room again, so that the issues' state can be looked at anew.
 */
public class MemoryController {

    private static MemoryController _instance;

    private final Context _context;

    private final CopyOnWriteArrayList<MemoryUpdateListener> _listeners = new CopyOnWriteArrayList<MemoryUpdateListener>();

    private BroadcastReceiver _storageReceiver;

    public static synchronized MemoryController getInstance(Context context) {
        if (_instance == null) {
            Context applicationContext = context.getApplicationContext();
            _instance = new MemoryController((applicationContext != null) ? applicationContext : context);
        }
        return _instance;
    }

    private MemoryController(Context context) {
        _context = context;
    }

    /**
     * Add a listener; the storage is watched while there is at least one.
     */
    public synchronized void addMemoryUpdateListener(MemoryUpdateListener listener) {
        if (listener != null && _listeners.addIfAbsent(listener) && _storageReceiver == null) {
            _storageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    performMemoryUpdate();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
            _context.registerReceiver(_storageReceiver, filter);
        }
    }

    public synchronized void removeMemoryUpdateListener(MemoryUpdateListener listener) {
        _listeners.remove(listener);
        if (_listeners.isEmpty() && _storageReceiver != null) {
            _context.unregisterReceiver(_storageReceiver);
            _storageReceiver = null;
        }
    }

    private void performMemoryUpdate() {
        for (MemoryUpdateListener listener : _listeners) {
            listener.onMemoryUpdateIssue();
        }
    }
}
