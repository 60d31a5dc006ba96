package com.ralvavan.events;

/**
 * An event delivered to every listener registered for its listener type.
 */
public abstract class DispatchEvent<T> {

    private final Class<T> _listenerClass;

    public DispatchEvent(Class<T> listenerClass) {
        _listenerClass = listenerClass;
    }

    public Class<T> getListenerClass() {
        return _listenerClass;
    }

    public abstract void dispatch(T listener);
}
