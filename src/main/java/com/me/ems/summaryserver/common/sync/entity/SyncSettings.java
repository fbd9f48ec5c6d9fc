/*
 * A plain value object for one module's sync settings: the period, the enabled flag, the batch
 * selection limit and the record limit. Values are set through chained setters that return this
 * and are read through plain getters. Until a setter runs, each field keeps the Java default of 0
 * or false.
 */
package com.me.ems.summaryserver.common.sync.entity;

/**
 * A sync module's settings (a row of SSSyncModuleSettings); kept in the cache as JSON.
 */
public class SyncSettings {

    private int syncPeriod;
    private boolean enabled;
    private int batchSelectionLimit;
    private int recordLimit;

    public SyncSettings setSyncPeriod(int syncPeriod) {
        this.syncPeriod = syncPeriod;
        return this;
    }

    public SyncSettings setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SyncSettings setBatchSelectionLimit(int batchSelectionLimit) {
        this.batchSelectionLimit = batchSelectionLimit;
        return this;
    }

    public SyncSettings setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
        return this;
    }

    public int getSyncPeriod() {
        return syncPeriod;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBatchSelectionLimit() {
        return batchSelectionLimit;
    }

    public int getRecordLimit() {
        return recordLimit;
    }
}
