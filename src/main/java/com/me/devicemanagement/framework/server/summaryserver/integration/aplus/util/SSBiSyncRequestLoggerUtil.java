/*
 * Records summary-server BI sync progress in two tables. SSBiFileDetails holds one row per probe,
 * module and analytics table, with its last sync end time and status. SSBiProbeDetails holds one
 * row per probe, with its sync status, last sync time, remarks and retry count.
 * getAnalyticsPlusProbeFileSyncStatus inserts missing file rows from a request body, or updates
 * existing ones from table results. getAnalyticsPlusProbeSyncDetails inserts or updates the probe
 * row. isSSReportBiSyncAllowed and isSyncTimeExpired measure in-progress syncs against
 * SSBISyncConstants.MAX_EXECUTION_TIME. All database work goes through SyMUtil.getPersistence(),
 * and failures are logged rather than thrown.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSBiSyncRequestLoggerUtil {

	private static Logger logger = Logger.getLogger(SSBiSyncRequestLoggerUtil.class.getName());
	
	/**
	 * The whole SSBiFileDetails table is loaded once and matched in memory, so no extra query is
	 * made per entry. A non-null body takes priority and tablesDetail is then ignored. When both
	 * are null, nothing is written.
	 */
	public static void getAnalyticsPlusProbeFileSyncStatus(JSONObject reqBodyContent, JSONArray tablesDetail) {
	    try {
	        // Select the SSBIFILEDETAILS table
	        SelectQuery selectQuery = new SelectQueryImpl(new Table("SSBiFileDetails"));
	        selectQuery.addSelectColumn(new Column("SSBiFileDetails", "*"));
	        DataObject resultObject = SyMUtil.getPersistence().get(selectQuery);
	        DataObject analyticsPlusObject = new WritableDataObject();

	        if (reqBodyContent != null) {
	            processFileSyncDetails(reqBodyContent, resultObject, analyticsPlusObject);
	        } 
	        else {
	            if (tablesDetail == null) {
	                return;
	            }
	            processTablesDetail(tablesDetail, resultObject);
	        }
	        // The loaded table is written back whenever it had any rows, whether or not an entry
	        // changed one.
	        if (!resultObject.isEmpty()) {
	            SyMUtil.getPersistence().update(resultObject);
	        }
	        // New rows are collected apart from the loaded ones and added in a single call.
	        if (!analyticsPlusObject.isEmpty()) {
	            SyMUtil.getPersistence().add(analyticsPlusObject);
	        }
	    } catch (Exception e) {
	        logger.log(Level.SEVERE, "An exception occurred while attempting to add or update rows in the SSBIFILEDETAILS table", e);
	    }
	}
	
	/**
	 * Only the first probesyncdetails entry is read. For each of its probeSyncTables, a row is
	 * created only when none exists yet for that probe, module and table, with startTime stored as
	 * LAST_SYNC_END_TIME. Existing rows keep their values. A bad table entry is logged and
	 * skipped. A missing array, first entry, probeId or probeSyncTables ends the whole body
	 * through the outer catch.
	 */
	private static void processFileSyncDetails(JSONObject reqBodyContent, DataObject resultObject, DataObject analyticsPlusObject) {
	    try {
	        JSONArray probeSyncDetails = reqBodyContent.getJSONArray("probesyncdetails");  
	        JSONObject probeDetail = probeSyncDetails.optJSONObject(0);
	        Long probeId = probeDetail.getLong("probeId");
	          
	        JSONArray probeSyncTables = probeDetail.optJSONArray("probeSyncTables");
	        for (int j = 0; j < probeSyncTables.length(); j++) {
	            try {

	                JSONObject syncTable = probeSyncTables.getJSONObject(j);
	                String moduleName = syncTable.getString("moduleName");
	                String tableName = syncTable.getString("tableName");
	                Long startTime = syncTable.getLong("startTime");
	            
	                // Filter on PROBE_ID, MODULE_NAME and ANALYTICS_TABLE_NAME
	                Criteria criteria = new Criteria(new Column("SSBiFileDetails", "PROBE_ID"), probeId, 0)
	                        .and(new Criteria(new Column("SSBiFileDetails", "MODULE_NAME"), moduleName, 0))
	                        .and(new Criteria(new Column("SSBiFileDetails", "ANALYTICS_TABLE_NAME"), tableName, 0));

	                Row existingRow = resultObject.getRow("SSBiFileDetails", criteria);
	                // For example, if probe 5, module M, table T already has a row, an incoming
	                // 5/M/T entry adds nothing.
	                if (existingRow == null) {
	                    Row ssAPlusSyncRow = new Row("SSBiFileDetails");
	                    ssAPlusSyncRow.set("PROBE_ID", probeId);
	                    ssAPlusSyncRow.set("ANALYTICS_TABLE_NAME", tableName);
	                    ssAPlusSyncRow.set("MODULE_NAME", moduleName);
	                    ssAPlusSyncRow.set("LAST_SYNC_END_TIME", startTime);
	                    analyticsPlusObject.addRow(ssAPlusSyncRow);
	                }
	            } catch (Exception e) {
	                logger.log(Level.SEVERE, "An exception occurred while process probe sync details", e);
	            }
	        }
	    } catch (Exception e) {
	        logger.log(Level.SEVERE, "An exception occurred while process probe sync details", e);
	    }
	}
	/**
	 * Each entry must carry probeId, moduleName, tableName, isSyncSuccess and endTime. A matched
	 * row gets endTime and the success flag. Entries with no existing row are ignored, because
	 * this path never inserts. A malformed entry is logged and the loop moves on.
	 */
	private static void processTablesDetail(JSONArray tablesDetail, DataObject resultObject) {
	    for (int k = 0; k < tablesDetail.length(); k++) {
	        try {

	            JSONObject tableDetails = tablesDetail.getJSONObject(k);
	            Long probeId = tableDetails.getLong("probeId");
	            String moduleName = tableDetails.getString("moduleName");
	            String tableName = tableDetails.getString("tableName");
	            boolean isSyncSuccess = tableDetails.getBoolean("isSyncSuccess");
	            Long endTime = tableDetails.getLong("endTime");

	            // Filter on PROBE_ID, MODULE_NAME and ANALYTICS_TABLE_NAME
	            Criteria criteria = new Criteria(new Column("SSBiFileDetails", "PROBE_ID"), probeId, 0)
	                    .and(new Criteria(new Column("SSBiFileDetails", "MODULE_NAME"), moduleName, 0))
	                    .and(new Criteria(new Column("SSBiFileDetails", "ANALYTICS_TABLE_NAME"), tableName, 0));

	            Row existingRow = resultObject.getRow("SSBiFileDetails", criteria);
	            if (existingRow != null) {
	                existingRow.set("LAST_SYNC_END_TIME", endTime);
	                existingRow.set("SYNC_STATUS", isSyncSuccess);
	                resultObject.updateRow(existingRow);
	            }
	        } catch (Exception e) {
	            logger.log(Level.SEVERE, "An exception occurred while process failure tables details", e);
	        }
	    }
	}

	        
	/**
	 * The probe id comes from the first probesyncdetails entry when that array exists, and
	 * otherwise from a top-level probeId. The probe's SSBiProbeDetails row is looked up by id: if
	 * none exists a row is inserted, otherwise it is updated.
	 */
	public static void getAnalyticsPlusProbeSyncDetails(JSONObject reqBodyContent, int ssSyncStatus, Long lastSyncTime) {
		if (reqBodyContent == null) {
			return;
		}  
		try {
			 JSONArray probeSyncDetails = reqBodyContent.optJSONArray("probesyncdetails");  
			 Long probeId = null;
			 
			 if (probeSyncDetails != null) { 
				 JSONObject probeDetail = probeSyncDetails.optJSONObject(0);
				 probeId = probeDetail.getLong("probeId"); 
			 }	
			 else {
				 probeId = reqBodyContent.getLong("probeId");    
			 }
			 SelectQuery selectQuery = new SelectQueryImpl(new Table("SSBiProbeDetails"));
			 selectQuery.addSelectColumn(new Column("SSBiProbeDetails", "*"));
			 Criteria criteria = new Criteria(new Column("SSBiProbeDetails", "PROBE_ID"), probeId, 0);
			 selectQuery.setCriteria(criteria);

			 DataObject resultObject = SyMUtil.getPersistence().get(selectQuery);

			 if (resultObject.isEmpty()) {
				 processNewProbeSyncDetails(probeId, lastSyncTime, ssSyncStatus);
			 }
			 else {
				 updateExistingProbeSyncStatus(reqBodyContent, resultObject, lastSyncTime, ssSyncStatus);
			}
		} 
		catch (Exception e) {	
			logger.log(Level.SEVERE, "Exception occurred in processing SSBIFILEDETAILS table", e);
		}
	}

	/**
	 * A new row starts with empty remarks and a RETRY_COUNT of 0. The request's remarks are not
	 * used on this path.
	 */
	private static void processNewProbeSyncDetails(Long probeId, Long lastSyncTime, int ssSyncStatus) throws DataAccessException {
	    DataObject analyticsPlusObject = new WritableDataObject();
	    Row ssAPlusProbeSyncRow = new Row("SSBiProbeDetails");
	    ssAPlusProbeSyncRow.set("PROBE_ID", probeId);
	    ssAPlusProbeSyncRow.set("LAST_SYNC_TIME", lastSyncTime);
	    ssAPlusProbeSyncRow.set("PROBE_SYNC_STATUS", ssSyncStatus);
	    ssAPlusProbeSyncRow.set("REMARKS", "");
	    ssAPlusProbeSyncRow.set("RETRY_COUNT", 0);
	    analyticsPlusObject.addRow(ssAPlusProbeSyncRow);
	    SyMUtil.getPersistence().add(analyticsPlusObject);
	}

	/**
	 * The query filtered on PROBE_ID, so the first row is this probe's row. Remarks default to
	 * empty when the body has none, and RETRY_COUNT is left unchanged.
	 */
	private static void updateExistingProbeSyncStatus(JSONObject reqBodyContent, DataObject analyticsPlusObject, Long lastSyncTime, int ssSyncStatus) throws DataAccessException {
	    Row row = analyticsPlusObject.getFirstRow("SSBiProbeDetails");
	    row.set("PROBE_SYNC_STATUS", ssSyncStatus);
	    row.set("LAST_SYNC_TIME", lastSyncTime);
	    row.set("REMARKS", reqBodyContent.optString("remarks", ""));
	    analyticsPlusObject.updateRow(row);
	    SyMUtil.getPersistence().update(analyticsPlusObject);
	}
	
	/**
	 * isSyncAllowed is true only when no SS_SYNC_IN_PROGRESS probe meets the LAST_SYNC_TIME
	 * comparison against now minus MAX_EXECUTION_TIME. When it is false, inProgressProbes lists
	 * those probes' ids. If the query fails, the map stays empty, since isSyncAllowed is put only
	 * after the query succeeds.
	 */
	public static  Map  isSSReportBiSyncAllowed() {
		Map<String,Object> syncProgressMap = new HashMap<String,Object>(2);
		boolean isSyncAllowed = false;
		Long fourHoursEarlier = System.currentTimeMillis() - SSBISyncConstants.MAX_EXECUTION_TIME;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("SSBiProbeDetails"));
			selectQuery.addSelectColumn(new Column(null,"*"));
			Criteria timeCriteria = new Criteria(new Column("SSBiProbeDetails","LAST_SYNC_TIME"), fourHoursEarlier, 5);
			Criteria statusCriteria = new Criteria(new Column("SSBiProbeDetails","PROBE_SYNC_STATUS"),SSBISyncConstants.SS_SYNC_IN_PROGRESS, 0);
			selectQuery.setCriteria( timeCriteria.and(statusCriteria));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			isSyncAllowed = dataObject.isEmpty();
			syncProgressMap.put("isSyncAllowed", isSyncAllowed);
			if(!isSyncAllowed) {
				// The array is sized from the row count, so the iterator fills it exactly.
				int inProgressProbeSize =   dataObject.size("SSBiProbeDetails");
				Long[] inProgressProbes = new Long[inProgressProbeSize];
				Iterator<Row> iterator = dataObject.getRows("SSBiProbeDetails");
				int index = 0 ;
				while(iterator.hasNext()) {
					inProgressProbes[index++] = iterator.next().getLong("PROBE_ID");
				}
				syncProgressMap.put("inProgressProbes", inProgressProbes);
			}
		}
		catch(Exception e){
		logger.log(Level.SEVERE, "Exception in getting data from SSBIPROBEDETAILS table .",e);
		}
		return syncProgressMap;
	}

	/**
	 * Times are in milliseconds. The result is true only once the elapsed time is strictly greater
	 * than MAX_EXECUTION_TIME, so an elapsed time exactly equal to it gives false. A null argument
	 * throws on unboxing.
	 */
	public static boolean isSyncTimeExpired(Long lastSyncTime) {
	    long syncDuration = System.currentTimeMillis() - lastSyncTime;
	    return syncDuration > SSBISyncConstants.MAX_EXECUTION_TIME;
	}


}
