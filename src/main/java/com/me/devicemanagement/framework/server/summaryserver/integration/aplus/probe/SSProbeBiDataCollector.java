/*
 * Serves the report BI calls on a probe. A consent call passes straight to the data connector. A
 * data call first makes sure consent exists, enabling it for the requesting user if the connector
 * reports an error, and then schedules an asynchronous collection task and returns at once. A
 * status call runs a deletion cleanup. The data and status calls both take the table list from the
 * first element of the probesyncdetails array and put it, with the user id and an optional token,
 * into a Properties object for the next step.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.probe;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;
import com.me.ems.summaryserver.integration.api.ReportBIDataConnectorAPI;
import com.me.ems.summaryserver.integration.api.ReportBISummaryDataCollectorAPI;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSProbeBiDataCollector implements ReportBISummaryDataCollectorAPI {

    private static Logger out = Logger.getLogger(SSProbeBiDataCollector.class.getName());
    /**
     * The connector is fetched once, when the collector is built, and every call reuses it.
     */
    private ReportBIDataConnectorAPI reportBIDataConnectorAPI = SummaryFactoryProvider.getReportBiDataConnectorAPI();

    @Override
    public JSONObject checkReportBiConsent(APIRequest apiRequest){
        out.log(Level.INFO, "Going to get invoke consent in Probe with parameter {0} ", new Object[]{apiRequest.getParameterList()});
        JSONObject probeResp = reportBIDataConnectorAPI.invokeSummaryProbeConsent(apiRequest);
        out.log(Level.INFO, "Probe Consent API Response :: {0} ", new Object[]{probeResp});
        return probeResp;
    }

    @Override
    public JSONObject getReportBITableData(APIRequest apiRequest) {
        JSONObject resp = new JSONObject();
        out.log(Level.INFO, "Going to get data for SummarySync in Probe with parameter {0} ", new Object[]{apiRequest.getParameterList()});
        JSONObject consentResult = reportBIDataConnectorAPI.getReportBiConsent();
        HashMap parameterList = apiRequest.getParameterList();
        // An error_code here means consent is off. Rather than failing, the probe turns it on for
        // the user named in the request. loginid and userid must arrive as Long, or the casts
        // throw ClassCastException.
        if(consentResult.has("error_code")){
            Long loginID = (Long) parameterList.get("loginid");
            Long userID = (Long) parameterList.get("userid");
            out.log(Level.INFO,"Consent is disabled. Going to enable consent in probe with userid {0}",new Object[]{userID});
            String userName = DMUserHandler.getUserName(loginID);
            consentResult  = reportBIDataConnectorAPI.updateConsentStatus(userID, loginID, userName);
            out.log(Level.INFO,"consent API Result FOR PROBE :: {0}",new Object[]{consentResult});
            // The connector's result is returned unchanged, whether null or an error, and no task
            // is scheduled.
            if(consentResult == null || consentResult.has("error_code")){
                return consentResult;
            }
        }
        // The header must hold the sync start time as numeric text. Long.valueOf throws
        // NumberFormatException if the header is missing or not a number, so the call fails before
        // anything is scheduled.
        Long lastSyncTime = Long.valueOf(apiRequest.getHttpServletRequest().getHeader("lastsynctime"));
        Properties properties = new Properties();
        JSONArray probeSyncDetails = (JSONArray) parameterList.get("probesyncdetails");
        // Only element 0 is read, and an empty array throws. optJSONArray gives null for a missing
        // key, and Properties rejects null values, so the put below would then throw, as it would
        // for a null userid.
        JSONArray probeSyncTables = ((JSONObject) probeSyncDetails.get(0)).optJSONArray("probeSyncTables");
        properties.put("tableDetails", probeSyncTables);
        properties.put("userId", parameterList.get("userid"));
        String authToken = SummaryFactoryProvider.getSSReportBISyncHandlerAPI().getCurrentUserToken();
        if(authToken != null) {
            properties.put("authToken", authToken);
        }
        if (parameterList.get("conndbinfoid") != null) {
            properties.put("conndbinfoid", parameterList.get("conndbinfoid"));
        }
        if(lastSyncTime != null) {
            properties.put("lastSyncTime", lastSyncTime);
        }
        // The handler receives the same Properties object that is then passed to the scheduled
        // task.
        SummaryFactoryProvider.getSSReportBISyncHandlerAPI().addTaskInfo(properties);
        HashMap taskInfoMap = new HashMap<>();
        taskInfoMap.put("taskName", "AsynchronousBIDataCollectorTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        // The task is named by its class name and runs later. This method does not wait for
        // collection, so the response only confirms that it started.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.AsynchronousBIDataCollectorTask", taskInfoMap, properties);
        resp.put("MESSAGE", "summarySync data collection initiated for all the requested tables.");
        resp.put("InitiatedTime", System.currentTimeMillis());
        out.log(Level.INFO, "summarySync data collection initiated for all the requested tables in probe");
        return resp;
    }

    @Override
    public JSONObject checkLastSyncStatus(APIRequest apiRequest) {
        out.log(Level.INFO, "Going to get data for SyncStatus in Probe with parameter {0} ", new Object[]{apiRequest.getParameterList()});
        JSONObject consentResult = reportBIDataConnectorAPI.getReportBiConsent();
        HashMap parameterList = apiRequest.getParameterList();
        // Unlike the data call, the status call does not enable consent. A consent error goes
        // straight back to the caller.
        if(consentResult.has("error_code")){
            return consentResult;
        }
        Properties properties = new Properties();
        JSONArray probeSyncDetails = (JSONArray) parameterList.get("probesyncdetails");
        JSONArray probeSyncTables = ((JSONObject) probeSyncDetails.get(0)).optJSONArray("probeSyncTables");
        // The keys here are data and ticket, not the tableDetails and authToken used for the
        // collection task, because this Properties object goes to the cleanup call.
        properties.put("data", probeSyncTables);
        properties.put("userId", parameterList.get("userid"));
        String authToken = SummaryFactoryProvider.getSSReportBISyncHandlerAPI().getCurrentUserToken();
        if(authToken != null) {
            properties.put("ticket", authToken);
        }
        JSONObject cleanUpJson = reportBIDataConnectorAPI.invokeDeletionCleanup(properties);
        out.log(Level.INFO, "cleanup data collection initiated for all the requested tables in probe");
        return cleanUpJson;
    }
}
