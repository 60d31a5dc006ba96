/*
 * Single callback telling whether the kiosk kit finished initializing.
 */
package com.ralvavan.dp.kioskkit.listener;


public interface OnKioskKitInitializedListener {
    void onKioskKitInitialized(boolean isInitialized);
}
