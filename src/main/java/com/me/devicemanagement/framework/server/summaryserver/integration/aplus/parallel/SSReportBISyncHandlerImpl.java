/*
 * Queues a finished sync's zip and status file for upload to the summary server. Only
 * executeFileUpdateTask does any work: it takes lastSyncTime from the task info and drops the
 * upload once that time has expired. Otherwise it puts the two files in a map, adds headers and
 * hands the POST to the push-to-summary queue. The other three callbacks are empty or return null.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel;

import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSBiSyncRequestLoggerUtil;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;
import com.me.ems.summaryserver.integration.api.SSReportBISyncHandlerAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SSReportBISyncHandlerImpl implements SSReportBISyncHandlerAPI {

    private static Logger logger = Logger.getLogger(SSReportBISyncHandlerImpl.class.getName());

    @Override
    public void addTaskInfo(Properties taskInfo) {

    }

    @Override
    public String getCurrentUserToken() {
      // Returns null, so the collectors in this document add no token to the properties or headers
      // they build.
      return null;
    }

    /**
     * Queues the zip at destinationFile and the syncStatusDetails file for upload to the summary
     * server. "lastSyncTime" in taskInfo may be a Long or its text; a missing or non-numeric one
     * throws inside the try and is only logged, so nothing is queued.
     */
    @Override
    public void executeFileUpdateTask(File syncStatusDetails , String destinationFile , JSONObject syncResponseObject, Properties taskInfo) {
        Map<String, Object> headersMap = new HashMap<>();
        try {
            String apiUrl = "/emsapi/summaryserver/syncFileData";
            String methodType ="POST";
            Long lastSyncTime = Long.parseLong(String.valueOf(taskInfo.get("lastSyncTime")));
            File destination = new File(destinationFile);
            // The check comes before any map is built, so an expired task queues nothing. The
            // helper decides expiry, and the log reports it against MAX_EXECUTION_TIME.
            if(SSBiSyncRequestLoggerUtil.isSyncTimeExpired(lastSyncTime)){
                logger.log(Level.INFO,"The task started at {0} exceeded the maximum allowed time {1} ms, skipping this file",new Object[]{lastSyncTime,SSBISyncConstants.MAX_EXECUTION_TIME});
                return;
            }
            // The zip and the status file go to the queue under these two fixed keys.
            Map<String, Object> filesMap = new HashMap<>();
            filesMap.put("ZIP_FILE",destination);
            filesMap.put("JSON_FILE", syncStatusDetails);

            // The start time parsed above is sent as a header, so the upload carries the same
            // lastSyncTime as its task.
            headersMap.put("lastSyncTime",lastSyncTime);
            headersMap.put("accept", "application/files.v1+json");
            headersMap.put("Accept-Encoding","zip");
            logger.log(Level.INFO,"addToSummaryQueue in pushToSummaryInitializer from SSReportBISyncHandlerImpl executeFileUpdateTask method2 !");
            ProbeMgmtFactoryProvider.getPushToSummaryInitializer().addToSummaryQueue(apiUrl,methodType,headersMap,null, filesMap);
        }
        catch(Exception e){
            // Parse, file and queue errors end here and are not rethrown, so the caller cannot
            // tell a queued upload from a dropped one.
            logger.log(Level.SEVERE, "Exception while execute File update task" , e);
        }
    }

    @Override
    public void sendFailureNotification(JSONObject syncResponseObject) {

    }

}
