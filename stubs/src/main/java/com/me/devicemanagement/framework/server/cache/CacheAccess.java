package com.me.devicemanagement.framework.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's in-app cache: string values kept in memory, one map per zone.
 */
public class CacheAccess {

    private static final CacheAccess STRING_IMPL = new CacheAccess();

    public final Zone OrgCache = new Zone();
    public final Zone SummaryCache = new Zone();

    public static CacheAccess getStringImpl() {
        return STRING_IMPL;
    }

    public static class Zone {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        public CacheDataType<String> key(String name) {
            return new CacheDataType<>(values, name);
        }
    }
}
