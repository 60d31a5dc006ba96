/*
 * Keeps one listener list per listener class in a lazily created singleton and hands each
 * DispatchEvent to the list for its class. Registration, removal and lookup hold the instance
 * lock, but delivery runs outside it.
 */
package com.ralvavan.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application-wide listeners by type: events are performed on every listener of their type, on
 * the calling thread. A listener may remove itself while an event is delivered.
 */
public class DispatchListenersManager {

    private static DispatchListenersManager _instance;

    private final Map<Class<?>, List<Object>> _listeners = new HashMap<>();

    public static synchronized DispatchListenersManager getInstance() {
        if (_instance == null) {
            _instance = new DispatchListenersManager();
        }
        return _instance;
    }

    public synchronized <T> void addListener(Class<T> type, T listener) {
        List<Object> list = _listeners.get(type);
        if (list == null) {
            // Each loop in perform walks a snapshot taken when it starts, so adds and removes made
            // during delivery apply from the next event on.
            list = new CopyOnWriteArrayList<>();
            _listeners.put(type, list);
        }
        // Duplicates are skipped, so a listener registered twice is still called once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized <T> void removeListener(Class<T> type, T listener) {
        List<Object> list = _listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <T> void perform(DispatchEvent<T> event) {
        List<Object> list;
        synchronized (this) {
            list = _listeners.get(event.getListenerClass());
        }
        if (list != null) {
            for (Object listener : list) {
                event.dispatch(event.getListenerClass().cast(listener));
            }
        }
    }
}
