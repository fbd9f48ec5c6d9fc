/*
 * Helpers for the summary server's report BI sync. They build a single-probe payload from a
 * multi-probe request, schedule the timeout task, clear the local data directory, list the probes,
 * and send failure notices. checkInvalidProbeIdAndNotify chains getInvalidProbeIdList to
 * sendFailureNotification, so every requested probe id missing from the known list gets its own
 * notice.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSReportBIDataCollectorUtil {

	private static Logger out = Logger.getLogger(SSReportBIDataCollectorUtil.class.getName());

	/**
	 * probeId is parsed through its string form, so numeric and string values both match. The
	 * result keeps only that probe's tables, as {probesyncdetails:[{probeId:7,
	 * probeSyncTables:[...]}]}. It returns null when nothing matches, and a missing array throws.
	 */
	public static JSONObject constructPayloadForProbe(JSONObject bodyContent, long requestedProbeId) {
		JSONArray syncDetailsArray = bodyContent.optJSONArray("probesyncdetails");
		for (int i = 0; i < syncDetailsArray.length(); i++) {
			JSONObject probeObj = syncDetailsArray.optJSONObject(i);
			long probeId = Long.parseLong(String.valueOf(probeObj.get("probeId")));
			if (probeId == requestedProbeId) {
				JSONArray tableArray = probeObj.optJSONArray("probeSyncTables");
				JSONObject requestTableDetails = new JSONObject();
				requestTableDetails.put("probeId", probeId);
				requestTableDetails.put("probeSyncTables", tableArray);
				JSONArray tempArray = new JSONArray();
				tempArray.put(requestTableDetails);
				JSONObject payloadData = new JSONObject();
				payloadData.put("probesyncdetails", tempArray);
				return payloadData;
			}
		}
		return null;
	}

	/**
	 * The timeout task is queued by class name. It carries lastSyncTime and CONNDBINFOID as
	 * properties and runs at lastSyncTime plus MAX_EXECUTION_TIME. A null connDbInfoId makes
	 * Properties.put throw.
	 */
	public static void initiateProbeSyncStatusScheduler(long lastSyncTime, Long connDbInfoId) {
	    Properties properties = new Properties();
	    properties.put("lastSyncTime", lastSyncTime);
	    properties.put("CONNDBINFOID", connDbInfoId);        
	    HashMap taskInfoMap = new HashMap();
	    taskInfoMap.put("taskName", "SSBITimeOutHandlerTask");
	    // Time out four hours after the last sync
	    long scheduleTime = lastSyncTime + SSBISyncConstants.MAX_EXECUTION_TIME; 
	    taskInfoMap.put("schedulerTime", scheduleTime);
	    ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.SSBITimeOutHandlerTask", taskInfoMap, properties);
	}

	
	/**
	 * Runs only on a summary server. It deletes the whole APLUS_DATA_PATH directory when present
	 * and logs any failure.
	 */
	public static void clearAPlusDataDir() { 
		if (SyMUtil.isSummaryServer()) {
			try {
			    if (ApiFactoryProvider.getFileAccessAPI().isFileExists(SSBISyncConstants.APLUS_DATA_PATH)) {  
			        ApiFactoryProvider.getFileAccessAPI().deleteDirectory(SSBISyncConstants.APLUS_DATA_PATH);
			    }
			} catch (Exception e) {
			    out.log(Level.SEVERE, "", e);
			}
		}
	}

	public static JSONObject getAssociatedProbeList() {
		JSONObject jsonObject = new JSONObject();
		List<Map> probes = ProbeMgmtFactoryProvider.getProbeDetailsAPI().getAllProbeDetailsList();
		// Each probe's detail map becomes one JSON object in the array.
		JSONArray jsonArray = new JSONArray(probes);
		jsonObject.put("probe_details", jsonArray);
		return jsonObject;
	}

	/**
	 * probeId is sent as a string. Failures in building or sending the notice are logged, not
	 * thrown.
	 */
	public static void sendFailureNotification(Long probeID, Long connDbInfoId, int errorCode, String errorMessage) {
			try {
			    JSONObject responseBody = new JSONObject();
			    responseBody.put("probeId", String.valueOf(probeID));
			    responseBody.put("CONNDBINFOID", connDbInfoId);
			    responseBody.put("error_code", errorCode);
			    responseBody.put("error_description", errorMessage);
			    SummaryFactoryProvider.getSSReportBISyncHandlerAPI().sendFailureNotification(responseBody);			
			}
			catch(Exception ex)
			{
				out.log(Level.SEVERE, "", ex);
			}
	}

	/**
	 * Every requested id is collected and the known ids are removed. For example, requested
	 * [1,2,3] with known [1,3] gives [2]. An unknown id that repeats in the request stays twice,
	 * so it is notified twice.
	 */
	public static List<Long> getInvalidProbeIdList(JSONObject bodyContent, List <Long> probeIDList) {
		List<Long> invalidProbeIds = new ArrayList<Long>();
		JSONArray syncDetailsArray = bodyContent.optJSONArray("probesyncdetails");
		for (int i = 0; i < syncDetailsArray.length(); i++) {
			JSONObject probeObj = syncDetailsArray.optJSONObject(i);
			invalidProbeIds.add(Long.parseLong(String.valueOf(probeObj.get("probeId"))));
		}
		invalidProbeIds.removeAll(probeIDList);
		return invalidProbeIds;
	}


	/**
	 * workspaceId is passed on as the CONNDBINFOID of each notification.
	 */
	public static void checkInvalidProbeIdAndNotify(JSONObject bodyContent, List <Long> probeIDList,Long workspaceId){
		List<Long> invalidProbeIDList = getInvalidProbeIdList(bodyContent,probeIDList); 
		out.log(Level.INFO,"Invalid probe id list {0}",invalidProbeIDList);
		if(null == invalidProbeIDList || invalidProbeIDList.isEmpty()){
			return;
		}
		for (Long probeId: invalidProbeIDList) {
			sendFailureNotification(probeId, workspaceId, SSBISyncConstants.SS_SYNC_FAILED_DUETO_INVALID_PROBE_ID, "Invalid probe id");			
		}
	}



}
