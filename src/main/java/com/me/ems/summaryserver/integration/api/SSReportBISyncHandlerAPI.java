/*
 * Declares task bookkeeping, a user-token lookup, the file update step after a probe's sync
 * response, and failure notification.
 */
package com.me.ems.summaryserver.integration.api;

import java.io.File;
import java.util.Properties;

import org.json.JSONObject;

public interface SSReportBISyncHandlerAPI {
    void addTaskInfo(Properties taskInfo);

    String getCurrentUserToken();

    void executeFileUpdateTask(File syncStatusDetails, String destinationFile, JSONObject syncResponseObject, Properties taskInfo);

    void sendFailureNotification(JSONObject syncResponseObject);
}
