package com.adventnet.persistence.cache;

/**
 * Stand-in for the platform's persistence cache settings; the stand-in persistence reads through
 * to the database and keeps no cache.
 */
public interface CacheRepository {
    void initialize(int size, boolean isLRU);

    void setCloningStatus(boolean cloning);

    void setCachingStatus(boolean caching);
}
