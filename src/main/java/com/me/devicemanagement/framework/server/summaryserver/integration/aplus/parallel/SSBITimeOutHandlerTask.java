/*
 * Finds probes whose sync for the given round is still marked in progress and marks them failed,
 * with the current time and a timeout remark. It sends a failure notification for each one and
 * then saves all row changes in one persistence update.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSReportBIDataCollectorUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSBITimeOutHandlerTask implements SchedulerExecutionInterface {

    private static Logger logger = Logger.getLogger(SSBITimeOutHandlerTask.class.getName());

    @Override
    public void executeTask(Properties properties) {
        Long lastSyncTime = (Long) properties.get("lastSyncTime");
        // "lastSyncTime" must be present: it is unboxed for the log line below, before the try, so
        // a missing value throws out of executeTask.
        Long connDbInfoId = (Long) properties.get("CONNDBINFOID");
        logger.log(Level.INFO, "The timeOutHandlerTask initiated at {0} and the lastSyncTime is {1}", new Object[]{new Date(System.currentTimeMillis()), new Date(lastSyncTime)});
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SSBiProbeDetails"));
            selectQuery.addSelectColumn(new Column("SSBiProbeDetails", "*"));
            // Filters LAST_SYNC_TIME against the given round's lastSyncTime and PROBE_SYNC_STATUS
            // against the in-progress constant, both with comparator code 0.
            Criteria inProgressProbeCriteria = new Criteria(new Column("SSBiProbeDetails", "LAST_SYNC_TIME"), lastSyncTime, 0).and(new Criteria(new Column("SSBiProbeDetails", "PROBE_SYNC_STATUS"), SSBISyncConstants.SS_SYNC_IN_PROGRESS, 0));
            selectQuery.setCriteria(inProgressProbeCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("SSBiProbeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // LAST_SYNC_TIME is overwritten with the current time, so a repeated run for
                    // the same lastSyncTime no longer selects these rows.
                    row.set("LAST_SYNC_TIME", System.currentTimeMillis());
                    row.set("PROBE_SYNC_STATUS", SSBISyncConstants.SS_SYNC_FAILED);
                    row.set("REMARKS", "Sync progress timeout occurred");
                    dataObject.updateRow(row);
                    //Send a failure notification for the timed-out probe
                    SSReportBIDataCollectorUtil.sendFailureNotification(row.getLong("PROBE_ID"), connDbInfoId, SSBISyncConstants.SS_SYNC_FAILED_DUETO_TIMEOUT, "Sync failed due to timeout");
                }
            }
            // Runs even when no rows matched, in which case the DataObject holds no changes to
            // save.
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting data from SSBIPROBEDETAILS table", ex);
        }
    }
}
