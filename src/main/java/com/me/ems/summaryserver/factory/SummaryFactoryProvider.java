/*
 * Maps each report-BI API interface to its implementation and builds a new instance on every call.
 * There is no caching or shared state here, so two calls never return the same object. Each getter
 * is typed by its interface, so callers depend only on the API package.
 */
package com.me.ems.summaryserver.factory;

import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api.ReportBIDataConnectorImpl;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api.ReportBISummaryProcessor;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api.SSUnifiedBIDataCollectorImpl;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.SSReportBISyncHandlerImpl;
import com.me.ems.summaryserver.integration.api.ReportBIDataConnectorAPI;
import com.me.ems.summaryserver.integration.api.ReportBISummaryProcessorAPI;
import com.me.ems.summaryserver.integration.api.SSReportBISyncHandlerAPI;
import com.me.ems.summaryserver.integration.api.SSUnifiedBIDataCollectorAPI;

/**
 * Gives the report-BI implementations; each call creates a new one (none of them keeps state).
 */
public class SummaryFactoryProvider {

    public static ReportBISummaryProcessorAPI getReportBISummaryProcessorAPI() {
        return new ReportBISummaryProcessor();
    }

    public static SSReportBISyncHandlerAPI getSSReportBISyncHandlerAPI() {
        return new SSReportBISyncHandlerImpl();
    }

    /**
     * The summary-side test uses this to read the stored consent status after the consent job has
     * run.
     */
    public static ReportBIDataConnectorAPI getReportBiDataConnectorAPI() {
        return new ReportBIDataConnectorImpl();
    }

    public static SSUnifiedBIDataCollectorAPI getSsUnifiedBiDataCollectorAPI() {
        return new SSUnifiedBIDataCollectorImpl();
    }
}
