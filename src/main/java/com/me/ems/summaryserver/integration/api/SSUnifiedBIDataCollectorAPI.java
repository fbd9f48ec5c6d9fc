/*
 * A caller first asks isChildServiceRequest about the table's module. If it is, the caller fetches
 * through getDataFromChildService; otherwise it builds select queries and writes them with the two
 * file-writing methods, each capped by a row limit per batch.
 */
package com.me.ems.summaryserver.integration.api;

import com.adventnet.ds.query.SelectQuery;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes one table's rows of a probe in CSV batches, or fetches them from the child service that
 * serves the table's module.
 */
public interface SSUnifiedBIDataCollectorAPI {
    boolean isChildServiceRequest(String moduleName);

    JSONObject getDataFromChildService(Long probeTableID, Long startTime, Long endTime, Long probeID, Long ssTableID, String tableName, String authToken, String syncType) throws Exception;

    /**
     * limit caps the rows per batch file. In the probe test, 100001 rows in range produce two
     * files, the second holding the one row left over.
     */
    Map<String, Object> getDataForSelectQuery(SelectQuery selectQuery, String fileName, String folder, int limit, Long probeTableID) throws Exception;

    Map<String, Object> getDelDataForSelectQuery(SelectQuery selectQuery, String fileName, String folder, int limit) throws Exception;

    SelectQuery getDeleteDataQuery(Long probeTableID, Long startTime, Long endTime) throws Exception;
}
