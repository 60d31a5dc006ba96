/*
 * Callback that receives the ConnectionError result of a connection attempt.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnConnectionEstablishedListener {
    void onConnectionEtablished(ConnectionError error);
}
