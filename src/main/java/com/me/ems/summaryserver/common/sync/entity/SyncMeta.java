/*
 * Describes how one table of a sync module is synced: which probe table feeds which summary server
 * table, the key, sort and time columns used, and where the table falls in the sync order along
 * with the tables and modules it depends on. Setters store the value and return this, so an
 * instance is filled in one chain. Only the two table names and the sync order can be read back.
 */
package com.me.ems.summaryserver.common.sync.entity;

import java.util.List;

/**
 * One table of a sync module: its summary server and probe table, keys and sync order.
 */
public class SyncMeta {

    /**
     * metaID stays 0 until set.
     */
    private long metaID;
    private String ssTableName;
    private String probeTableName;
    private String cvName;
    private String ssTablePKColumn;
    private String probeTablePKColumn;
    private String probeTableSortColumn;
    private String timeField;
    private String addedTimeField;
    private boolean conflictData;
    /**
     * syncOrder defaults to 0 when it is not set.
     */
    private int syncOrder;
    /**
     * Both dependency lists stay null until set.
     */
    private List<String> dependentTables;
    private List<String> dependentModules;

    public SyncMeta setMetaID(long metaID) {
        this.metaID = metaID;
        return this;
    }

    public SyncMeta setSsTableName(String ssTableName) {
        this.ssTableName = ssTableName;
        return this;
    }

    public SyncMeta setProbeTableName(String probeTableName) {
        this.probeTableName = probeTableName;
        return this;
    }

    public SyncMeta setCvName(String cvName) {
        this.cvName = cvName;
        return this;
    }

    public SyncMeta setSsTablePKColumn(String ssTablePKColumn) {
        this.ssTablePKColumn = ssTablePKColumn;
        return this;
    }

    public SyncMeta setProbeTablePKColumn(String probeTablePKColumn) {
        this.probeTablePKColumn = probeTablePKColumn;
        return this;
    }

    public SyncMeta setProbeTableSortColumn(String probeTableSortColumn) {
        this.probeTableSortColumn = probeTableSortColumn;
        return this;
    }

    public SyncMeta setTimeField(String timeField) {
        this.timeField = timeField;
        return this;
    }

    public SyncMeta setAddedTimeField(String addedTimeField) {
        this.addedTimeField = addedTimeField;
        return this;
    }

    public SyncMeta setConflictData(boolean conflictData) {
        this.conflictData = conflictData;
        return this;
    }

    public SyncMeta setSyncOrder(int syncOrder) {
        this.syncOrder = syncOrder;
        return this;
    }

    public SyncMeta setDependentTables(List<String> dependentTables) {
        // The caller's list itself is stored, not a copy, so later changes the caller makes to it
        // show through here.
        this.dependentTables = dependentTables;
        return this;
    }

    public SyncMeta setDependentModules(List<String> dependentModules) {
        // As with the dependent tables, the given list is held by reference.
        this.dependentModules = dependentModules;
        return this;
    }

    public String getSsTableName() {
        return ssTableName;
    }

    public String getProbeTableName() {
        return probeTableName;
    }

    public int getSyncOrder() {
        return syncOrder;
    }
}
