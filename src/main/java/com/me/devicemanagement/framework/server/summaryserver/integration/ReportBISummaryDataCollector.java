/*
 * Serves the Summary Server's report BI requests by passing each to a data collector looked up
 * from a factory when the instance is built. The probe listing and the integration check go to the
 * summary processor instead. The consent check runs only when integration is on and otherwise
 * returns an error object. When no collector is available, the consent, table-data and sync-status
 * calls return an empty JSON object rather than failing.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration;

import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;
import com.me.ems.summaryserver.integration.api.ReportBISummaryDataCollectorAPI;
import com.me.ems.summaryserver.integration.factory.SSBIDataCollectorFactoryProvider;

import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportBISummaryDataCollector {

    protected static Logger out = Logger.getLogger(ReportBISummaryDataCollector.class.getName());
    /**
     * Looked up once per instance and possibly null, which is why each method using it checks
     * first and falls back to an empty object.
     */
    private ReportBISummaryDataCollectorAPI reportBISummaryDataCollectorAPI = SSBIDataCollectorFactoryProvider.getReportBISummaryDataCollectorAPI();

    public JSONObject checkReportBIConsentForSS(APIRequest apiRequest){
        JSONObject jsonObject = new JSONObject();
        Boolean isIntegEnabled = SummaryFactoryProvider.getReportBISummaryProcessorAPI().isIntegrationEnabled();
        // Stops here when integration is off, so the collector is never asked for consent in that
        // case.
        if(!isIntegEnabled) {
            jsonObject.put("error_code", 412);
            jsonObject.put("error_description", "Integ support not enabled for this Summary Server account. Kindly contact support.");
            jsonObject.put("status", "failed");
            return jsonObject;
        }
        if(this.reportBISummaryDataCollectorAPI != null){
            jsonObject = this.reportBISummaryDataCollectorAPI.checkReportBiConsent(apiRequest);
        }
        return jsonObject;
    }

    public JSONObject getProbeListForSS(APIRequest apiRequest){
        // The request is not used; the probe list comes straight from the processor.
        return SummaryFactoryProvider.getReportBISummaryProcessorAPI().getProbeList();
    }

    public JSONObject getTableDataForSS(APIRequest apiRequest){
        JSONObject jsonObject = new JSONObject();
        if(this.reportBISummaryDataCollectorAPI != null){
            jsonObject = this.reportBISummaryDataCollectorAPI.getReportBITableData(apiRequest);
        }
        return jsonObject;
    }

    public JSONObject checkLastSyncStatusForSS(APIRequest apiRequest){
        JSONObject jsonObject = new JSONObject();
        if(this.reportBISummaryDataCollectorAPI != null){
            jsonObject = this.reportBISummaryDataCollectorAPI.checkLastSyncStatus(apiRequest);
        }
        return jsonObject;
    }
}
