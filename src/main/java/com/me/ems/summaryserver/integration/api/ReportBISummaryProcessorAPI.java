/*
 * Summary-side queries: the probe list as JSON, and whether integration is enabled.
 */
package com.me.ems.summaryserver.integration.api;

import org.json.JSONObject;

public interface ReportBISummaryProcessorAPI {
    JSONObject getProbeList();

    Boolean isIntegrationEnabled();
}
