package com.ralvavan.dp.kioskwidgets.utils;

/**
 * Process-wide lock of the user's touches while the issue lists are being rebuilt; the issue
 * controllers release it once every list has answered.
 */
public class TouchLocker {

    private static TouchLocker _instance;

    private boolean _locked;

    public static synchronized TouchLocker getInstance() {
        if (_instance == null) {
            _instance = new TouchLocker();
        }
        return _instance;
    }

    public synchronized void unlock() {
        _locked = false;
    }
}
