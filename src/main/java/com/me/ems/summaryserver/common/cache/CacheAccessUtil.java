package com.me.ems.summaryserver.common.cache;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.cache.CacheDataType;
import com.me.ems.summaryserver.probe.sync.utils.ObjectConverter;

/**
 * This class will provide the in-app cache utility support
 * @param <T> - type of the cached object, stored as JSON
 */
public class CacheAccessUtil<T> {

    /**
     * Put the cache with default zone
     * @param key - Cache Key
     * @param data - data need to cache
     */
    public void putOrgCache(String key, T data){
        // Values are stored as JSON strings, so T must round-trip through ObjectConverter and be
        // read back with the same class.
        final String objectString = ObjectConverter.buildJson(data);
        CacheAccess.getStringImpl().OrgCache.key(key).set(objectString);
    }

    /**
     * Get object cache with default zone
     * @param key - Cache Key
     * @return cache Object
     * @throws JsonProcessingException
     */
    public T getOrgCache(String key, Class<T> clazz) throws JsonProcessingException {
        CacheDataType<String> value = CacheAccess.getStringImpl().OrgCache.key(key);
        // A missing key gives null instead of an exception.
        if(value.get() == null) {
            // If key is not available
            return null;
        } else {
            // A JSON parse failure reaches the caller as JsonProcessingException rather than being
            // treated as a missing key.
            return ObjectConverter.buildObject(value.get(), clazz);
        }
    }

    /**
     * Put the cache with summary zone
     * @param key - Cache Key
     * @param data - data need to cache
     */
    public void putSummaryCache(String key, T data){
        final String objectString = ObjectConverter.buildJson(data);
        // This writes to SummaryCache, not OrgCache, so the entry is read back with
        // getSummaryCache.
        CacheAccess.getStringImpl().SummaryCache.key(key).set(objectString);
    }

    /**
     * Get cache with summary zone
     * @param key - Cache Key
     * @return cache data
     * @throws JsonProcessingException
     */
    public T getSummaryCache(String key, Class<T> clazz) throws JsonProcessingException {
        CacheDataType<String> value = CacheAccess.getStringImpl().SummaryCache.key(key);
        if(value.get() == null) {
            // If key is not available
            return null;
        } else {
            return ObjectConverter.buildObject(value.get(), clazz);
        }
    }
}
