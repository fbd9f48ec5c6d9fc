package com.me.devicemanagement.framework.server.cache;

import java.util.Map;

/**
 * Stand-in for the platform's cache entry: one key of a cache zone.
 */
public class CacheDataType<T> {

    private final Map<String, T> zone;
    private final String key;

    CacheDataType(Map<String, T> zone, String key) {
        this.zone = zone;
        this.key = key;
    }

    public void set(T value) {
        zone.put(key, value);
    }

    public T get() {
        return zone.get(key);
    }
}
