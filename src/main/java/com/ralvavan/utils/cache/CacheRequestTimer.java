package com.ralvavan.utils.cache;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Remembers when a request key was last recorded. A key is up to date while less time than the
 * validity has passed since it was added; after that the request should be made again.
 */
public class CacheRequestTimer<K> {

    /**
     * Default validity of a recorded request: 15 minutes.
     */
    public static final long DEFAULT_VALIDITY = 15 * 60 * 1000;

    private final long _validity;

    private final HashMap<K, Long> _addedTimes = new HashMap<>();

    public CacheRequestTimer() {
        this(DEFAULT_VALIDITY);
    }

    /**
     * @param validity in milliseconds
     */
    public CacheRequestTimer(long validity) {
        _validity = validity;
    }

    /**
     * Records the key as requested now.
     */
    public synchronized void add(K key) {
        _addedTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * True when the key was added less than the validity ago.
     */
    public synchronized boolean isUpToDate(K key) {
        Long added = _addedTimes.get(key);
        if (added == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - added >= _validity) {
            _addedTimes.remove(key);
            return false;
        }
        return true;
    }


    public synchronized void clear() {
        _addedTimes.clear();
    }
}
