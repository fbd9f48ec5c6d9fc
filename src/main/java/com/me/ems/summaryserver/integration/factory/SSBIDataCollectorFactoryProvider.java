/*
 * Picks the report-BI collector class by server role and creates it by reflection through its
 * no-argument constructor. Every call creates a new instance. Any failure to load, cast or
 * construct the class is logged and turned into null, so callers must handle null both for an
 * unsupported role and for a class that cannot be built.
 */
package com.me.ems.summaryserver.integration.factory;

import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.summaryserver.integration.api.ReportBISummaryDataCollectorAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SSBIDataCollectorFactoryProvider {

    private static Logger logger = Logger.getLogger(SSBIDataCollectorFactoryProvider.class.getName());

    /**
     * The summary-server collector on a summary server, the probe collector on an on-premise probe
     * server, null on any other server.
     */
    public static ReportBISummaryDataCollectorAPI getReportBISummaryDataCollectorAPI() {
        // The summary check comes first, so a server that reports both roles gets the summary
        // collector.
        String className = SyMUtil.isSummaryServer() ? SSBISyncConstants.SUMMARY_BI_DATA_COLLECTOR
                : SyMUtil.isProbeServerOP() ? SSBISyncConstants.PROBE_BI_DATA_COLLECTOR : null;
        if (className == null) {
            return null;
        }
        try {
            // If the named class does not implement the interface, the cast throws
            // ClassCastException, which also lands in the catch below.
            return (ReportBISummaryDataCollectorAPI) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while creating the report BI data collector " + className, ex);
            return null;
        }
    }
}
