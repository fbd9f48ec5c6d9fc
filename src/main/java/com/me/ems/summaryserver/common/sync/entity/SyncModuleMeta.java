/*
 * Holds one sync module's settings and the list of its tables. Every setter returns this, so a
 * caller can build a module in one chained expression. SyncMetaDataStorage does this, and it
 * attaches the table list last with setSyncMeta. Readers get back only the module name, which is
 * used for lookup, the order and the tables.
 */
package com.me.ems.summaryserver.common.sync.entity;

import java.util.List;

/**
 * One sync module of the summary server (an entry of the module meta file) with its tables.
 */
public class SyncModuleMeta {

    private long moduleID;
    private String moduleName;
    private int moduleOrder;
    private String schedulerName;
    private String deletionAuditTable;
    private String urlPath;
    private String queueName;
    private String probeSyncAPIImplClass;
    /**
     * The module's tables, in the order their entries appear in the module's table meta file.
     * Stays null until setSyncMeta is called.
     */
    private List<SyncMeta> syncMeta;

    public SyncModuleMeta setModuleID(long moduleID) {
        this.moduleID = moduleID;
        return this;
    }

    public SyncModuleMeta setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public SyncModuleMeta setModuleOrder(int moduleOrder) {
        this.moduleOrder = moduleOrder;
        return this;
    }

    public SyncModuleMeta setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
        return this;
    }

    public SyncModuleMeta setDeletionAuditTable(String deletionAuditTable) {
        this.deletionAuditTable = deletionAuditTable;
        return this;
    }

    public SyncModuleMeta setUrlPath(String urlPath) {
        this.urlPath = urlPath;
        return this;
    }

    public SyncModuleMeta setQueueName(String queueName) {
        this.queueName = queueName;
        return this;
    }

    public SyncModuleMeta setProbeSyncAPIImplClass(String probeSyncAPIImplClass) {
        this.probeSyncAPIImplClass = probeSyncAPIImplClass;
        return this;
    }

    /**
     * Keeps the reference it is given and does not copy it, so later changes to that list show up
     * here.
     */
    public SyncModuleMeta setSyncMeta(List<SyncMeta> syncMeta) {
        this.syncMeta = syncMeta;
        return this;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getModuleOrder() {
        return moduleOrder;
    }

    public List<SyncMeta> getSyncMeta() {
        return syncMeta;
    }
}
