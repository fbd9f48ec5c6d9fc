package com.adventnet.persistence.cache;

/**
 * Stand-in for the platform's holder of the persistence cache.
 */
public class CacheManager {
    private static CacheRepository cacheRepository;

    public static void setCacheRepository(CacheRepository repository) {
        cacheRepository = repository;
    }
}
