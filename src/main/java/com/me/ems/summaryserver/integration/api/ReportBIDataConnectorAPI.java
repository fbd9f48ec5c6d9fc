/*
 * Declares consent handling and sync bookkeeping. The consent and cleanup calls return JSON
 * results; getEnhancedFileDetails and getAvailableModulesAndTables instead fill the JSON object or
 * array they are given.
 */
package com.me.ems.summaryserver.integration.api;

import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The report-BI consent and the probe-side file and deletion bookkeeping of a sync.
 */
public interface ReportBIDataConnectorAPI {
    /**
     * In the tests, the result holds consentStatus once consent has been given, and error_code
     * after consent was set to false.
     */
    JSONObject getReportBiConsent();

    JSONObject invokeSummaryProbeConsent(APIRequest apiRequest);

    JSONObject updateConsentStatus(Long userID, Long loginID, String userName);

    JSONObject invokeDeletionCleanup(Properties properties);

    void removeAPlusFileDetails(String path, Properties properties) throws Exception;

    void getEnhancedFileDetails(JSONObject fileDetails, String moduleName);

    void getAvailableModulesAndTables(JSONArray moduleDetails, Properties properties);
}
