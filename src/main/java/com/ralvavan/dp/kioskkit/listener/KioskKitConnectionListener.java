package com.ralvavan.dp.kioskkit.listener;


/**
 * Connection (session) events of {@link com.ralvavan.dp.kioskkit.KioskKitController}: the same
 * callbacks as {@link KioskKitControllerListener}.
 */
public interface KioskKitConnectionListener extends KioskKitControllerListener {
}
