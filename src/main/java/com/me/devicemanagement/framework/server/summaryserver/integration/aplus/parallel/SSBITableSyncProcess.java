/*
 * Syncs one table as a Callable and reports the result in a SyncTableResponse. For child-service
 * modules the file details come from the child's response. Otherwise rows are streamed into CSV
 * batch files under the table folder's "update" and, for non-full syncs, "delete" subfolders.
 * After each batch the shared SyncPayload's cursors and batch counts are advanced and the fetch
 * recurses until no further batch is signalled. Any error deletes the table folder and returns the
 * response without marking it processed.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.integration.ReportBIQueryUtil;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model.SyncPayload;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model.SyncTableResponse;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;
import com.me.ems.summaryserver.integration.api.SSUnifiedBIDataCollectorAPI;

import java.io.File;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SSBITableSyncProcess implements Callable<SyncTableResponse> {
    /**
     * This payload is changed as batches advance (cursor keys, delete cursor id, batch counts), so
     * it reflects the last batch fetched.
     */
    private SyncPayload syncPayload;
    /**
     * Built in the constructor from the payload's table, module, ids and time window. The fetch
     * methods add file paths to it.
     */
    private SyncTableResponse syncTableResponse;

    private SSUnifiedBIDataCollectorAPI ssUnifiedBIDataCollector;

    private static Logger logger = Logger.getLogger(SSBITableSyncProcess.class.getName());

    public SSBITableSyncProcess(SyncPayload syncPayload) {
        this.syncPayload = syncPayload;
        syncTableResponse = new SyncTableResponse(syncPayload.getTableName(), syncPayload.getModuleName(), syncPayload.getSsTableID(), syncPayload.getStartTime(), syncPayload.getEndTime());
        ssUnifiedBIDataCollector = SummaryFactoryProvider.getSsUnifiedBiDataCollectorAPI();
    }

    /**
     * Fetch errors are caught here, so a failing table still returns its response, with
     * dataProcessed left unset, instead of failing its future.
     */
    public SyncTableResponse call() throws Exception {
        logger.log(Level.INFO, "The thread for the table {0} is initiated at {1}", new Object[]{Thread.currentThread().getName(), System.currentTimeMillis()});
        try {
            // If the Sync Request is to fetch from the Individual Child SS
            if (ssUnifiedBIDataCollector.isChildServiceRequest(syncPayload.getModuleName())) {
                // For child services no local files are written; the child's "message_response"
                // object becomes the file details directly.
                JSONObject childServiceResponse = ssUnifiedBIDataCollector.getDataFromChildService(syncPayload.getProbeTableID(), syncPayload.getStartTime(), syncPayload.getEndTime(), syncPayload.getProbeID(), syncPayload.getSsTableID(), syncPayload.getTableName(), syncPayload.getAuthToken(), syncPayload.getSyncType());
                syncTableResponse.setFileDetails(childServiceResponse.getJSONObject("message_response"));
            } else {
                // Fetch Data from the Local SS
                long updateDataFetchStartTime = System.currentTimeMillis();
                initiateUpdateDataFetch();
                logger.log(Level.INFO, "Update Data fetch for the table {0} finished at {1} and it totally takes {2} ms", new Object[]{syncPayload.getTableName(), System.currentTimeMillis(), (System.currentTimeMillis() - updateDataFetchStartTime)});
                // Deletion data is fetched only when the sync type is set and is not "full"
                // (case-insensitive). A null sync type skips it as well.
                if ((syncPayload.getSyncType() != null && !syncPayload.getSyncType().equalsIgnoreCase("full"))) {
                    long deletionDataFetchStartTime = System.currentTimeMillis();
                    // A deletion failure is rethrown, so the table is not marked processed.
                    initiateDeletionDataFetch();
                    logger.log(Level.INFO, "Deletion Data fetch for the table {0} finished at {1} and it totally takes {2} ms", new Object[]{syncPayload.getTableName(), System.currentTimeMillis(), (System.currentTimeMillis() - deletionDataFetchStartTime)});
                }
            }
            // Reached only when every fetch step returned without throwing.
            syncTableResponse.setDataProcessed(Boolean.TRUE);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in fetching data for the table {0} and initiated deletion process \n {1}", new Object[]{syncPayload.getTableName(), ex});
            // Removes the partially written table folder so incomplete CSV batches are not
            // shipped.
            deleteTableData();
        }
        return syncTableResponse;
    }

    //Method to fetch all the delete data from the table
    private void initiateDeletionDataFetch() throws Exception {
        // Streams deleted-row records for the time window into CSV files under "delete", one file
        // per batch. It calls itself for each further batch and rethrows any error to call().
        try {
            //Get the select query for delete data
            SelectQuery selectQuery = ssUnifiedBIDataCollector.getDeleteDataQuery(syncPayload.getProbeTableID(), syncPayload.getStartTime(), syncPayload.getEndTime());
            // A cursor id of -1 means the first batch. Later batches add a criterion on
            // REPORTBIDELETED_DATA_ID against the saved cursor, using comparator code 4.
            if (syncPayload.getDelDataCursorID() != -1) {
                Criteria deleteDataCriteria = selectQuery.getCriteria();
                Criteria cursorCriteria = deleteDataCriteria.and(new Criteria(new Column("ReportBIDeletedData","REPORTBIDELETED_DATA_ID"),syncPayload.getDelDataCursorID(),4));
                selectQuery.setCriteria(cursorCriteria);
            }
            //Required for one table, several batch file, which will be provided with the batch_count
            String fileName = syncPayload.getSsTableID() + "_" + syncPayload.getTableName().replace(" ", "_") + "_" + syncPayload.getDeleteBatchCount() + ".csv";
            String folder = syncPayload.getFolder() + File.separator + "delete";
            //Execute the select query with stream data
            if (selectQuery != null) {
                // Adds the probe id as an extra "Probe ID" select column so every exported row
                // names its probe.
                Column probeIdColumn = new Column(null, syncPayload.getProbeID().toString(), "Probe ID");
                probeIdColumn.setType(Types.BIGINT);
                probeIdColumn.setDataType("BIGINT");
                selectQuery.addSelectColumn(probeIdColumn);
                // A non-empty result carries "nextSync" (Boolean) and "lastRow" (a HashMap). A
                // null or empty result means nothing was written for this batch.
                Map<String, Object> streamingOutput = ssUnifiedBIDataCollector.getDelDataForSelectQuery(selectQuery, fileName, folder, syncPayload.getLimit());
                if (streamingOutput != null && !streamingOutput.isEmpty()) {
                    syncTableResponse.addUpdateFileDetails("delete", folder + File.separator + fileName);
                    if ((boolean) streamingOutput.get("nextSync")) {
                        HashMap<String, Object> lastRowDetails = (HashMap<String, Object>) streamingOutput.get("lastRow");
                        modifyDelDataSyncPayload(lastRowDetails);
                        // Recursion adds one stack frame per batch, so the depth grows with the
                        // number of batches needed for the window.
                        initiateDeletionDataFetch();
                    } else {//It means the process has completed
                        logger.log(Level.INFO, "All the deleted data fetched for the table {0} and the last batch count is {1}", new Object[]{syncPayload.getTableName(), syncPayload.getDeleteBatchCount()});
                    }
                } else {
                    logger.log(Level.INFO, "All the deletion data for the table \"{0}\" is fetched and the maximum batch count is {1}", new Object[]{syncPayload.getTableName(), syncPayload.getDeleteBatchCount()});
                }
            } else {
                logger.log(Level.INFO, "DeletionDataFetch query is null");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in fetching deletion data for the file table \"{0}\" and the batch count is {1}", new Object[]{syncPayload.getTableName(), syncPayload.getDeleteBatchCount()});
            throw ex;
        }
    }

    /**
     * As in the deletion fetch, errors are rethrown here so call() removes the table folder.
     */
    private void initiateUpdateDataFetch() throws Exception {
        // Passed to modifySelectQueryForModuleTable to mark this as the update-data query.
        boolean isUpdateData = true;
        try {
            // Fetch the select query for the table
            SelectQuery selectQuery = ReportBIQueryUtil.getSelectQuery(syncPayload.getProbeTableID());
            //Required for one table, several batch file, which will be provided with the batch_count
            String fileName = syncPayload.getSsTableID() + "_" + syncPayload.getTableName().replace(" ", "_") + "_" + syncPayload.getUpdateBatchCount() + ".csv";
            String folder = syncPayload.getFolder() + File.separator + "update";
            if (selectQuery != null) {
                // Modify the select query for all sync according to the cursorField & also order by clause
                selectQuery = ReportBIUtil.modifySelectQueryForModuleTable(selectQuery, syncPayload.getProbeTableID(), isUpdateData, null, null, syncPayload.getUpdateBatchCount().intValue(), syncPayload.getLimit(), getPrimaryKeyOrder(1), getPrimaryKeyOrder(2), syncPayload.getStartTime(), syncPayload.getEndTime());
                Column probeIdColumn = new Column(null, syncPayload.getProbeID().toString(), "Probe ID");
                probeIdColumn.setType(Types.BIGINT);
                probeIdColumn.setDataType("BIGINT");
                selectQuery.addSelectColumn(probeIdColumn);
                Map<String, Object> streamingOutput = ssUnifiedBIDataCollector.getDataForSelectQuery(selectQuery, fileName, folder, syncPayload.getLimit(), syncPayload.getProbeTableID());
                if (streamingOutput != null && !streamingOutput.isEmpty()) {
                    // Each batch file path is recorded under "update" in the response's file
                    // details.
                    syncTableResponse.addUpdateFileDetails("update", folder + File.separator + fileName);
                    if ((boolean) streamingOutput.get("nextSync")) {
                        HashMap<String, Object> lastRowDetails = (HashMap<String, Object>) streamingOutput.get("lastRow");
                        modifySyncPayload(lastRowDetails);
                        initiateUpdateDataFetch();
                    } else {//It means the process has completed
                        logger.log(Level.INFO, "All the data fetched for the table {0} and the last batch count is {1}", new Object[]{syncPayload.getTableName(), syncPayload.getUpdateBatchCount()});
                    }
                } else {
                    // A null or empty streaming result is logged but not thrown, so call() still
                    // marks the table processed.
                    logger.log(Level.SEVERE, "Exception while streaming data from stream Sync for the table {0} and batch count {1}", new Object[]{syncPayload.getTableName(), syncPayload.getUpdateBatchCount()});
                }
            } else {
                logger.log(Level.INFO, "UpdateDataFetch SelectQuery is null");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in creating configuration for Update Query", ex);
            //The above exception need to be thrown for the further deletion process for the corresponding table
            throw ex;
        }
    }

    /**
     * Returns the cursor value stored for the given order, or -1 when that order has no map or the
     * map is empty. With several columns under one order, the last one iterated wins. For example,
     * cursor keys {1: {colA: 500}} give 500 for order 1 and -1 for order 2.
     */
    private Long getPrimaryKeyOrder(int order) {
        long primaryKeyValue = -1L;
        Map<Column, Long> cursorMap = syncPayload.getCursorKeys().get(order);
        if (cursorMap != null) {
            Set<Column> columns = cursorMap.keySet();
            for (Column column : columns) {
                primaryKeyValue = cursorMap.get(column);
            }
        }
        return primaryKeyValue;
    }

    /**
     * Moves every cursor column to the value found in the last row under that column's alias;
     * columns missing from the row keep their old value. Values are parsed with Long.valueOf, so a
     * non-numeric value throws and the exception travels out through initiateUpdateDataFetch.
     */
    private void modifySyncPayload(HashMap<String, Object> lastRowDetails) {
        for (Map.Entry<Integer, Map<Column,Long>> cursorKeyEntry:syncPayload.getCursorKeys().entrySet()) {
            Map<Column,Long> cursorMap=cursorKeyEntry.getValue();
            for (Map.Entry<Column,Long> cursorEntry:cursorMap.entrySet())
            {
                Column column=cursorEntry.getKey();
                Object valueFromStreamSync = lastRowDetails.get(column.getColumnAlias());
                if (valueFromStreamSync != null) {
                    Long value = Long.valueOf(valueFromStreamSync.toString());
                    cursorMap.put(column, value);
                }
            }
        }
        //Increment the batch count
        syncPayload.incrementUpdateBatchCount(SSBISyncConstants.UPDATE_BATCH_SIZE);
    }

    /**
     * The last row must contain REPORTBIDELETED_DATA_ID. Its value becomes the cursor for the next
     * delete batch, and a missing or non-numeric value throws out to initiateDeletionDataFetch.
     */
    private void modifyDelDataSyncPayload(HashMap<String, Object> lastRowDetails) {
        syncPayload.setDelDataCursorID(Long.parseLong(lastRowDetails.get("REPORTBIDELETED_DATA_ID").toString()));
        //Increment the batch count
        syncPayload.incrementDeleteBatchCount(SSBISyncConstants.DELETE_BATCH_SIZE);
    }

    /**
     * Deletes the table folder only if it exists and is a directory. Errors are logged and not
     * thrown, so call() still returns its response.
     */
    private void deleteTableData() {
        logger.log(Level.SEVERE, "Table Data deletion initiated at : {0} for the table {1}", new Object[]{System.currentTimeMillis(), syncPayload.getTableName()});
        FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
        try {
            //Delete the folder and its contents
            if (fileAccessAPI.isFileExists(syncPayload.getFolder()) && fileAccessAPI.isDirectory(syncPayload.getFolder())) {
                fileAccessAPI.deleteDirectory(syncPayload.getFolder());
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleting the data folder for the table {0}.", new Object[]{syncPayload.getTableName(), ex});
        }
    }

    /**
     * Returns the live payload, including cursors and batch counts already advanced by call().
     */
    public SyncPayload getSyncPayload() {
        return syncPayload;
    }
}
