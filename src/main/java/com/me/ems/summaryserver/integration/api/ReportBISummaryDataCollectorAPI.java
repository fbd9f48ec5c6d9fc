/*
 * Each job takes the incoming API request and returns JSON. In the tests a success carries MESSAGE
 * and a refusal carries error_code.
 */
package com.me.ems.summaryserver.integration.api;

import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import org.json.JSONObject;

/**
 * The report-BI jobs of one server role: the summary server fans them out to its probes, a probe
 * server runs them on its own data.
 */
public interface ReportBISummaryDataCollectorAPI {
    JSONObject checkReportBiConsent(APIRequest apiRequest);

    JSONObject getReportBITableData(APIRequest apiRequest);

    JSONObject checkLastSyncStatus(APIRequest apiRequest);
}
