/*
 * Turns a probe's table sync request into sorted SSBITableSyncProcess tasks. The constructor loads
 * the user's module details once and passes them, with the properties, to
 * getAvailableModulesAndTables. For each table, getTaskList reuses those details to find the sync
 * type through IntegrationUtil.getSyncType and the probe table id through getProbeTableId. It
 * combines these with the request times and the authToken property into a SyncPayload.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util;

import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model.SyncPayload;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.model.SyncTableResponse;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.SSBITableSyncProcess;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryStreamSyncUtil {

	private Properties properties;

	private JSONArray moduleDetails;

	private static Logger logger = Logger.getLogger(SummaryStreamSyncUtil.class.getName());

	public SummaryStreamSyncUtil(Properties properties) {
		this.properties = properties;
        this.moduleDetails = getModuleDetails(properties);
	}

	private JSONArray getModuleDetails(Properties properties) {
		// userId must be stored as a Long object; any other type throws ClassCastException.
		Long userId = (Long)properties.get("userId");
    	JSONArray moduleDetails = ReportBIUtil.getModuleDetailsForUser(userId);
    	SummaryFactoryProvider.getReportBiDataConnectorAPI().getAvailableModulesAndTables(moduleDetails,properties);
    	logger.log(Level.INFO, "SummaryStreamSyncUtil available moduleDetails : {0}", moduleDetails);
    	return moduleDetails;
	}
	
	/**
	 * Names compare case-insensitively and the tableID string is parsed to a Long. The break exits
	 * only the inner loop, so a later module with the same name can replace the result. The method
	 * returns null when nothing matches.
	 */
	public Long getProbeTableId(String tableName, String moduleName){
		Long tableId = null;
		for(int index = 0; index < moduleDetails.length(); index++ ){
			if(moduleDetails.optJSONObject(index).optString("moduleName").equalsIgnoreCase(moduleName)){
				JSONArray tableDetails = moduleDetails.optJSONObject(index).optJSONArray("tableDetails");
				for(int j=0;j< tableDetails.length(); j++){
					if(tableName.equalsIgnoreCase(tableDetails.getJSONObject(j).optString("tableName"))){
						tableId = Long.parseLong(tableDetails.getJSONObject(j).optString("tableID"));
						break;
					}
				}
			}
		}
		
		return tableId;
	}

	/**
	 * Each entry needs moduleName, tableName, and tableId, startTime and endTime values whose
	 * strings parse as longs, or the mapping throws. Tasks are ordered by SyncPayload's natural
	 * ordering.
	 */
	public List<Callable<SyncTableResponse>> getTaskList(JSONArray tableDetailsArray, String baseFolder, Long probeID) {
		return IntStream.range(0, tableDetailsArray.length()).mapToObj(i -> {
			JSONObject jsonObject = tableDetailsArray.optJSONObject(i);
			String moduleName = (String) jsonObject.opt("moduleName");
			String tableName = (String) jsonObject.opt("tableName");
			Long ssTableId = Long.parseLong(jsonObject.opt("tableId").toString());
			Long startTime = Long.parseLong(jsonObject.opt("startTime").toString());
			Long endTime = Long.parseLong(jsonObject.opt("endTime").toString());
			// This lookup is case-sensitive while getProbeTableId is not, so a name in a different
			// case yields a table id but a null syncType.
			String syncType = IntegrationUtil.getSyncType(moduleDetails, moduleName, tableName);
			String authToken = properties.getProperty("authToken");
			SyncPayload syncPayload = new SyncPayload(ssTableId, getProbeTableId(tableName, moduleName), tableName, moduleName, startTime, endTime, probeID, baseFolder, authToken, syncType);
			return new SSBITableSyncProcess(syncPayload);
		}).filter(Objects::nonNull)
		.sorted(Comparator.comparing(SSBITableSyncProcess::getSyncPayload))
		.collect(Collectors.toList());
	}

	public JSONArray getModuleDetails() {
		return moduleDetails;
	}
}
