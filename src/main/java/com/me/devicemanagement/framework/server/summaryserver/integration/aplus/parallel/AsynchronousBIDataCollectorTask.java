/*
 * Collects BI sync data for the current probe and builds a JSON summary of the tables that were
 * synced, then hands that summary on for upload. It first clears earlier A+ files. Next it runs
 * one Callable per table under a shared time limit. Each table's SyncTableResponse is folded into
 * a "modules" array that is grouped by module name. The summary is always written to a JSON file.
 * It is then either zipped with the probe's data folder and sent as files, or sent directly as a
 * JSON object with the account ids.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model.SyncTableResponse;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.IntegrationUtil;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SummaryStreamSyncUtil;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsynchronousBIDataCollectorTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger(AsynchronousBIDataCollectorTask.class.getName());

    /**
     * Expects "tableDetails" as a JSONArray and "lastSyncTime" as a Long in the properties.
     * "conndbinfoid" is optional and copied only when present. The whole properties object is also
     * handed to SummaryStreamSyncUtil.
     */
    public void executeTask(Properties properties) {
        Long syncStartTime = System.currentTimeMillis();
        Long probeId = ProbeMgmtFactoryProvider.getProbeDetailsAPI().getCurrentProbeID();
        JSONObject syncResponseObject = new JSONObject().put("probeId", probeId);
        if (properties.get("conndbinfoid") != null) {
            syncResponseObject.put("CONNDBINFOID", (Long) properties.get("conndbinfoid"));
        }
        syncResponseObject.put("modules", new JSONArray());
        JSONArray tableDetails = (JSONArray) properties.get("tableDetails");
        String authToken =properties.getProperty("authToken");
        Long lastSyncTime = (Long) properties.get("lastSyncTime");
        SummaryStreamSyncUtil summaryStreamSyncUtil = new SummaryStreamSyncUtil(properties);
        // Per-probe working folder, e.g. probe 7 gives APLUS_DATA_PATH/7. The zip branch below
        // later turns it into APLUS_DATA_PATH/7.zip.
        String baseFolder = SSBISyncConstants.APLUS_DATA_PATH + File.separator + probeId;

        logger.log(Level.INFO, "AsynchronousBIDataCollectorTask initiated for probeid {0} with baseFolder {1}", new Object[]{probeId, baseFolder});

        try {
            // Earlier files are cleared before new ones are written. A failure here is only
            // logged, and collection goes on with whatever is already on disk.
            SummaryFactoryProvider.getReportBiDataConnectorAPI().removeAPlusFileDetails(SSBISyncConstants.APLUS_DATA_PATH, properties);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in removing files", ex);
        }

        //Submit the entire task to executor service
        ExecutorService executorService = Executors.newFixedThreadPool(SSBISyncConstants.STREAM_SYNC_EXECUTOR_SIZE);
        // The task list is built before invokeAll, so its order fixes the order of the futures
        // below and hence the order of tables in the summary.
        List<Callable<SyncTableResponse>> tasks = summaryStreamSyncUtil.getTaskList(tableDetails, baseFolder, probeId);

        try {
            // The pool has a single thread, so tables run one after another. The 20-minute limit
            // covers the whole list, not each table, and tasks still running when it expires are
            // cancelled. The summary then holds the tables that finished before the first
            // cancelled one.
            List<Future<SyncTableResponse>> futures = executorService.invokeAll(tasks, SSBISyncConstants.STREAM_SYNC_REPORT_TIMEOUT, TimeUnit.MINUTES);
            // A CancellationException or ExecutionException from get() jumps straight to the
            // catch. The loop stops there, and the summary keeps only the entries added so far.
            for (int i = 0; i < futures.size(); i++) {
                Future<SyncTableResponse> future = futures.get(i);
                SyncTableResponse result = future.get();
                // This is called on the response's file details before identifier, service, update
                // and delete are read from them.
                SummaryFactoryProvider.getReportBiDataConnectorAPI().getEnhancedFileDetails(result.getFileDetails(), result.getModuleName());
                JSONArray jsonArray = syncResponseObject.getJSONArray("modules");
                // Modules are matched case-insensitively, so "Inventory" and "inventory" share one
                // entry. Only the first table of a module creates the entry, and identifier and
                // service are copied from that table's file details only when both keys exist.
                JSONObject modulesObject = getModuleObject(result.getModuleName(), syncResponseObject);
                if (modulesObject == null) {
                    modulesObject = new JSONObject();
                    modulesObject.put("moduleName", result.getModuleName());
                    modulesObject.put("tableDetails", new JSONArray());
                    if (result.getFileDetails().has("identifier") && result.getFileDetails().has("service")) {
                        modulesObject.put("identifier", result.getFileDetails().optString("identifier"));
                        modulesObject.put("service", result.getFileDetails().optString("service"));
                    }
                    jsonArray.put(modulesObject);
                }
                JSONArray tableDetailsArray = modulesObject.getJSONArray("tableDetails");
                JSONObject tableObject = new JSONObject();
                tableObject.put("tableName", result.getTableName());
                tableObject.put("endTime", result.getEndTime());
                String syncType = IntegrationUtil.getSyncType(summaryStreamSyncUtil.getModuleDetails(), result.getModuleName(), result.getTableName());
                // A module or table with no known sync type is written as an empty string rather
                // than null.
                tableObject.put("syncType", (syncType != null) ? syncType : "");
                tableObject.put("isSyncSuccess", result.getDataProcessed());
                // The file details must hold "update" and "delete" as arrays, because getJSONArray
                // throws for a missing or non-array key.
                tableObject.put("update", result.getFileDetails().getJSONArray("update"));
                tableObject.put("delete", result.getFileDetails().getJSONArray("delete"));
                tableDetailsArray.put(tableObject);
            }
        } catch (InterruptedException | ExecutionException | CancellationException ex) {
            logger.log(Level.SEVERE, "Exception occurred in executing AsynchronousBIDataCollectorTask", ex);
        } finally {
            // shutdown() lets already-started work finish and accepts no new tasks. Tasks that ran
            // past the limit were already cancelled by invokeAll.
            executorService.shutdown();
        }
        // Milliseconds from the start of executeTask, so the figure also covers the file cleanup
        // and the wait for all tables.
        syncResponseObject.put("totalTimeTaken", (System.currentTimeMillis() - syncStartTime));
        try {
            // The summary file has a fixed name directly under APLUS_DATA_PATH, not inside the
            // per-probe folder.
            File syncFile = new File(SSBISyncConstants.APLUS_DATA_PATH + File.separator + "table-sync-details.json");
            logger.log(Level.INFO, "AsynchronousBIDataCollectorTask json response is {0}", syncResponseObject);
            ApiFactoryProvider.getFileAccessAPI().writeFile(syncFile.getPath(), syncResponseObject.toString().getBytes());
            // With no deletion-handling API, the probe folder is zipped and sent as files.
            // Otherwise the summary JSON is sent itself, with ZAID and ZUID, and nothing is
            // zipped.
            if (ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI() == null) {
                String destinationFile = baseFolder + ".zip";
                ApiFactoryProvider.getZipUtilAPI().createZipFile(baseFolder, destinationFile, false, null);
                // The only check that compression worked is whether the zip file exists. The raw
                // folder is deleted only after that, so a failed zip leaves the folder in place
                // and nothing is sent.
                Boolean isFileCompressed = new File(destinationFile).exists();
                if (isFileCompressed) {
                    FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
                    fileAccessAPI.deleteDirectory(baseFolder);
                    Properties taskInfo = new Properties();
                    taskInfo.put("lastSyncTime", lastSyncTime);
                    logger.log(Level.INFO, "AsynchronousBIDataCollectorTask - initiating the file transfer task");
                    SummaryFactoryProvider.getSSReportBISyncHandlerAPI().executeFileUpdateTask(syncFile, destinationFile, null, taskInfo);
                } else {
                    logger.log(Level.INFO, "File compress to zip Failed ");
                }
            } else {
                Properties taskInfo = new Properties();
                taskInfo.put("ZAID", properties.getProperty("ZAID"));
                taskInfo.put("ZUID", properties.getProperty("ZUID"));
                taskInfo.put("lastSyncTime", lastSyncTime);
                logger.log(Level.INFO, "Probe {0} going to send SyncJson Object {1}", new Object[]{probeId, syncResponseObject});
                SummaryFactoryProvider.getSSReportBISyncHandlerAPI().executeFileUpdateTask(null, null, syncResponseObject, taskInfo);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred in writing syncStatusDetails", ex);
        }
    }

    /**
     * Returns the first module entry whose name matches case-insensitively, or null if there is
     * none. It relies on "modules" having been put as an array at the start of executeTask.
     */
    private JSONObject getModuleObject(String moduleName, JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("modules");
        JSONObject moduleObject = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            moduleObject = jsonArray.getJSONObject(i);
            if (moduleObject.getString("moduleName").equalsIgnoreCase(moduleName)) {
                return moduleObject;
            }
        }
        return null;
    }
}
