package com.ralvavan.utils.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache keeping at most maxSize entries; when full, the least recently used entry is
 * dropped. With a time to live, an entry older than it is no longer returned. Null values may be
 * stored. Safe to use from several threads.
 */
public class CacheService<K, V> {

    /**
     * Time to live meaning "never expires".
     */
    public static final long NO_EXPIRATION = -1;

    private final long _timeToLive;

    private final LinkedHashMap<K, CachedValue<V>> _entries;

    public CacheService(final int maxSize) {
        this(maxSize, NO_EXPIRATION);
    }

    /**
     * @param maxSize    the number of entries kept
     * @param timeToLive in milliseconds; zero or less means entries never expire
     */
    public CacheService(final int maxSize, long timeToLive) {
        _timeToLive = timeToLive;
        _entries = new LinkedHashMap<K, CachedValue<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, CachedValue<V>> eldest) {
                return size() > maxSize;
            }
        };
    }

    /**
     * The value stored under the key, or null when absent or expired.
     */
    public synchronized V get(K key) {
        CachedValue<V> entry = _entries.get(key);
        if (entry == null) {
            return null;
        }
        if (_timeToLive > 0 && SystemClock.elapsedRealtime() - entry._time > _timeToLive) {
            _entries.remove(key);
            return null;
        }
        return entry._value;
    }

    public synchronized void put(K key, V value) {
        _entries.put(key, new CachedValue<>(value, SystemClock.elapsedRealtime()));
    }


    public synchronized void clear() {
        _entries.clear();
    }

    private static final class CachedValue<V> {
        private final V _value;
        private final long _time;

        private CachedValue(V value, long time) {
            _value = value;
            _time = time;
        }
    }
}
