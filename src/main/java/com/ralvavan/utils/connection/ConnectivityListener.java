/*
 * Broadcast receiver that, on each connectivity broadcast, checks for a connection once and passes
 * the result to every listener in a static list, shared by all receiver instances and managed
 * through static add and remove methods.
 */
package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.utils.Internet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receiver of android.net.conn.CONNECTIVITY_CHANGE (declared in the manifest) that tells the
 * registered listeners whether a network is now available.
 */
public class ConnectivityListener extends BroadcastReceiver {

    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean isAvailable);
    }

    /**
     * Static, so registration does not depend on which receiver instance gets the broadcast;
     * copy-on-write lets onReceive iterate while listeners are added or removed.
     */
    private static final CopyOnWriteArrayList<OnConnectivityChangedListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        if (listener != null) {
            // addIfAbsent keeps a listener from being registered twice, so it is told once per
            // broadcast.
            LISTENERS.addIfAbsent(listener);
        }
    }

    public static void removeOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        if (listener != null) {
            LISTENERS.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked once before the loop, so every listener sees the same value.
        boolean isAvailable = Internet.checkInternetConnection(context);
        for (OnConnectivityChangedListener listener : LISTENERS) {
            listener.onConnectivityChanged(isAvailable);
        }
    }
}
