/*
 * Exposes page display and maximum zoom as a thin layer over ReaderPersistance. Getters read the
 * stored values on every call, and nothing is cached here. Each setter writes through and then
 * calls every registered listener synchronously on the setter's thread.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.persistance.ReaderPersistance;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Display settings of the reader, stored through {@link ReaderPersistance}; the reader view is
 * told of every change.
 */
public class ReaderSettings {

    public interface OnSettingsChangedListener {
        void onSettingsChanged(ReaderSettings settings);
    }

    private final ReaderPersistance _persistance;
    /**
     * Copy-on-write lets a listener remove itself while being notified; a listener added during a
     * notification is not called until the next change.
     */
    private final CopyOnWriteArrayList<OnSettingsChangedListener> _listeners = new CopyOnWriteArrayList<>();

    public ReaderSettings(ReaderPersistance persistance) {
        _persistance = persistance;
    }

    public Constants.PageDisplay getPageDisplay() {
        return _persistance.getPageDisplay();
    }

    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        // The value is written before notifying, so listeners that read the settings back see the
        // new value.
        _persistance.setPageDisplay(pageDisplay);
        notifyChanged();
    }

    public float getZoomMax() {
        return _persistance.getZoomMax();
    }

    public void setZoomMax(float zoomMax) {
        _persistance.setZoomMax(zoomMax);
        notifyChanged();
    }

    public void addOnSettingsChangedListener(OnSettingsChangedListener listener) {
        _listeners.add(listener);
    }

    public void removeOnSettingsChangedListener(OnSettingsChangedListener listener) {
        _listeners.remove(listener);
    }

    private void notifyChanged() {
        for (OnSettingsChangedListener listener : _listeners) {
            listener.onSettingsChanged(this);
        }
    }
}
