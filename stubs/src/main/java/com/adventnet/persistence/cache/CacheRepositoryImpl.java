/*
 * Stores the given size and flags; isLRU is ignored.
 */
package com.adventnet.persistence.cache;

/**
 * Stand-in for the platform's persistence cache: holds its settings only.
 */
public class CacheRepositoryImpl implements CacheRepository {
    private int size;
    private boolean cloning;
    private boolean caching;

    @Override
    public void initialize(int size, boolean isLRU) {
        this.size = size;
    }

    @Override
    public void setCloningStatus(boolean cloning) {
        this.cloning = cloning;
    }

    @Override
    public void setCachingStatus(boolean caching) {
        this.caching = caching;
    }
}
