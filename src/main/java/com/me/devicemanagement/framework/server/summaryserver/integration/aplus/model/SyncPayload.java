/*
 * Carries everything one table's sync needs: the summary and probe table IDs, time window, module,
 * sync type, auth token and output folder. It also holds mutable progress: update and delete batch
 * counters and a delete cursor. The cursor keys are fetched for the probe table when the object is
 * built. Payloads sort so that MDM modules come first.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model;

import com.adventnet.ds.query.Column;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SyncPayload implements Comparable<SyncPayload> {
    private Long ssTableID;
    private Long probeTableID;
    private Long probeID;
    private String tableName;
    private String moduleName;
    private Long startTime;
    private Long endTime;
    private String syncType;
    private HashMap<Integer, Map<Column, Long>> cursorKeys;
    private Long delDataCursorID;
    private Long updateBatchCount;
    private Long deleteBatchCount;
    private String folder;
    private String authToken;

    private SyncPayload() {
    }

    public SyncPayload(Long ssTableID, Long probeTableID, String tableName, String moduleName, Long startTime, Long endTime, Long probeID, String folderName, String authToken, String syncType) {
        this.ssTableID = ssTableID;
        this.tableName = tableName;
        this.moduleName = moduleName;
        this.probeTableID = probeTableID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.probeID = probeID;
        // The table name is appended to the given folder, so folder "out" and table "Users" become
        // "out/Users" where the separator is "/".
        this.folder = folderName + File.separator + this.tableName;
        // Depends on probeTableID having been set above; the keys are read once here and not
        // refreshed later.
        this.cursorKeys = ReportBIUtil.getCursorKeysForTable(this.getProbeTableID());
        this.syncType = syncType;
        // The delete cursor starts at -1 and both counters at zero until the sync advances them
        // through the setter and increment methods.
        delDataCursorID = -1L;
        updateBatchCount = 0L;
        deleteBatchCount = 0L;
        this.authToken = authToken;
    }

    public Long getSsTableID() {
        return  this.ssTableID;
    }

    public Long getProbeTableID() {
        return this.probeTableID;
    }

    public Long getProbeID() {
        return probeID;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Always 100000, unboxed from LIMIT_SIZE.
     */
    public int getLimit() {
        return SSBISyncConstants.LIMIT_SIZE;
    }

    public String getFolder() {
        return folder;
    }

    public Long getUpdateBatchCount() {
        return updateBatchCount;
    }

    public void setDelDataCursorID(Long delDataCursorID) {
        this.delDataCursorID = delDataCursorID;
    }

    public Long getDeleteBatchCount() {
        return deleteBatchCount;
    }

    public Long getDelDataCursorID() {
        return delDataCursorID;
    }

    /**
     * Adds to the running total; a null argument throws NullPointerException on unboxing.
     */
    public void incrementUpdateBatchCount(Long incrementalValue) {
        this.updateBatchCount += incrementalValue;
    }

    public void incrementDeleteBatchCount(Long incrementalValue) {
        this.deleteBatchCount += incrementalValue;
    }

    public String getSyncType() {
        return syncType;
    }

    public HashMap<Integer, Map<Column, Long>> getCursorKeys() {
        return this.cursorKeys;
    }

    @Override
    public int compareTo(SyncPayload syncPayload) {
        // MDM modules come first; the others keep their order.
        return Boolean.compare(syncPayload.moduleName.contains("MDM"), moduleName.contains("MDM"));
    }
}
