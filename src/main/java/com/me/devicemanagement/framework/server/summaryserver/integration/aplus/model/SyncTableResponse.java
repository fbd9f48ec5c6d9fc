/*
 * Records the outcome of syncing one summary table: its identity, its time window and whether its
 * data was processed. A JSON object lists the files produced and starts with empty update and
 * delete arrays.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncTableResponse {
    private String tableName;
    private String moduleName;
    private Long summaryTableId;
    private Boolean isDataProcessed;
    private Long startTime;
    private Long endTime;
    private JSONObject fileDetails;

    private SyncTableResponse(){
    }

    public String getModuleName() {
        return moduleName;
    }

    public SyncTableResponse(String tableName, String moduleName, Long summaryTableId, Boolean isDataProcessed, Long startTime, Long endTime){
        this.tableName = tableName;
        this.moduleName = moduleName;
        this.summaryTableId = summaryTableId;
        this.isDataProcessed = isDataProcessed;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileDetails = this.initializeJSONObject();
    }

    private JSONObject initializeJSONObject() {
        // Both keys exist from the start, so even the first file added under them lands in an
        // array.
        return new JSONObject().put("update", new JSONArray()).put("delete", new JSONArray());
    }

    public SyncTableResponse(String tableName, String moduleName, Long summaryTableId, Long startTime, Long endTime){
        this(tableName, moduleName, summaryTableId, Boolean.FALSE, startTime, endTime);
    }

    public String getTableName() {
        return tableName;
    }

    public Long getSummaryTableId() {
        return summaryTableId;
    }

    public void setDataProcessed(Boolean dataProcessed) {
        this.isDataProcessed = dataProcessed;
    }

    public Boolean getDataProcessed() {
        return isDataProcessed;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public JSONObject getFileDetails() {
        return fileDetails;
    }

    /**
     * Replaces the file list entirely, including the starting update and delete arrays.
     */
    public void setFileDetails(JSONObject fileDetails) {
        this.fileDetails = fileDetails;
    }

    public void addUpdateFileDetails(String fileType, String fileName) {
        // The fileType argument picks the key, so "delete" adds to the delete list. With
        // org.json's accumulate, a key that holds an array gets the new object appended. A key not
        // yet present gets the bare object and becomes an array only on a second call.
        this.fileDetails.accumulate(fileType,new JSONObject().put("fileName", fileName));
    }
}
