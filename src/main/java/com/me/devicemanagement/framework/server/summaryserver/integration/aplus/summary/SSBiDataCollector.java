/*
 * Handles the report BI calls on the summary server and fans each one out to every known probe.
 * Each method gets the probe map, reuses the incoming request's normalized URI and HTTP method,
 * and for each probe builds a request object, adds user-domain auth properties and queues it for
 * that probe alone. The probe-side collector then runs the same call. A failure for one probe is
 * logged and the loop goes on to the next. A data sync also clears the local data directory first,
 * records each probe as in progress and starts a status scheduler at the end. A status check
 * clears that directory after queueing.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.summary;

import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.IntegrationUtil;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSBiSyncRequestLoggerUtil;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSReportBIDataCollectorUtil;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;
import com.me.ems.summaryserver.integration.api.ReportBIDataConnectorAPI;
import com.me.ems.summaryserver.integration.api.ReportBISummaryDataCollectorAPI;
import com.me.ems.summaryserver.summary.probedistribution.ProbeDistributionInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SSBiDataCollector implements ReportBISummaryDataCollectorAPI {

	/**
	 * The connector is obtained once per instance and shared by all three methods.
	 */
	private ReportBIDataConnectorAPI reportBIDataConnectorAPI = SummaryFactoryProvider.getReportBiDataConnectorAPI();
    private static Logger out = Logger.getLogger(SSBiDataCollector.class.getName());

    @Override
    public JSONObject checkReportBiConsent(APIRequest apiRequest) {
        out.log(Level.INFO, "Going to invoke summary consent in SS");
        JSONObject result = reportBIDataConnectorAPI.invokeSummaryProbeConsent(apiRequest);
        // With a null result or no MESSAGE, the connector's answer is returned and no probe is
        // contacted.
        if (result != null && result.has("MESSAGE")) {
            // Consent Status Changed
            // Need probe Consent Initiation
            try {
                HttpServletRequest httpServletRequest = apiRequest.getHttpServletRequest();
                HashMap probeDetails = ProbeMgmtFactoryProvider.getProbeDetailsAPI().getAllProbeDetails();
                // The keys of the probe details map are taken as probe ids. HashMap key order is
                // not defined, so the order of queueing is not fixed.
                List<Long> probeIDList = new ArrayList(probeDetails.keySet());
                String actionURL = SecurityUtil.getNormalizedRequestURI(httpServletRequest);
                String methodType = httpServletRequest.getMethod();
                // A single requestProperty object is reused for every probe. Each pass overwrites
                // Authorization with the token current at that point.
                JSONObject requestProperty = new JSONObject();
                String status = (String) apiRequest.getParameterList().get("status");
                // Only the status parameter is passed on. String concatenation turns a missing
                // status into the text "status=null".
                String queryParam = "status=" + status;
                for (Long probeId : probeIDList) {
                    try {
                        String authToken = SummaryFactoryProvider.getSSReportBISyncHandlerAPI().getCurrentUserToken();
                        if(authToken != null) {
                            requestProperty.put("Authorization", "Zoho-oauthtoken " + authToken);
                        }
                        ProbeDistributionInitializer probeDistributionInitializer = ProbeMgmtFactoryProvider.getProbeDistributionInitializer();
                        JSONObject requestObject = probeDistributionInitializer.constructRequestJson(actionURL, methodType, queryParam, requestProperty, null);
                        Map<String, String> authProp = ProbeMgmtFactoryProvider.getProbeSyncAPI().getUserDomainDetails(true);
                        probeDistributionInitializer.addRequestAuthProperties(authProp, requestObject);
                        out.log(Level.INFO, "Initiating Consent for probeID :: {0}", new Object[]{probeId});
                        // A singleton list addresses each queued request to one probe, so each
                        // probe gets its own copy.
                        probeDistributionInitializer.addToProbeQueue(requestObject, Collections.singletonList(probeId));
                    } catch (Exception e) {
                        out.log(Level.WARNING, " Exception while initiating consent to probe for ProbeId : {0} , with trace : {1}", new Object[]{probeId, e.getStackTrace()});
                    }
                }
            } catch (Exception ex) {
                // This catch covers failures before or around the loop, such as fetching probe
                // details. The connector's result is still returned, so the consent change stands
                // even if no probe was told.
                out.log(Level.WARNING, " Exception while initiating consent for probe", ex);
            }
        }
        return result;
    }

    @Override
    public JSONObject getReportBITableData(APIRequest apiRequest) {
        JSONObject resp = new JSONObject();
        out.log(Level.INFO, "Going to get data for SummarySync in SS");
        Map preProcessCheck = SSBiSyncRequestLoggerUtil.isSSReportBiSyncAllowed();
        // A null check result lets the sync go ahead. Only an explicit false returns error code 12
        // before consent is read.
        if(preProcessCheck != null && !(Boolean) preProcessCheck.get("isSyncAllowed")){
            resp.put("error_code", "12");
            resp.put("error_description", SSBISyncConstants.REPORT_BI_SYNC_NOT_ALLOWED);
            return resp;
        }
        JSONObject consentResult = reportBIDataConnectorAPI.getReportBiConsent();
        // consentStatus in the result means consent is on. Any other result, such as an error, is
        // returned unchanged at the end of the method.
        if (consentResult.has("consentStatus")) {
            try {
                // Need probe Sumarysync Initiation
                SSReportBIDataCollectorUtil.clearAPlusDataDir();
                HttpServletRequest httpServletRequest = apiRequest.getHttpServletRequest();
                HashMap probeDetails = ProbeMgmtFactoryProvider.getProbeDetailsAPI().getAllProbeDetails();
                List<Long> probeIDList = new ArrayList(probeDetails.keySet());
                String actionURL = SecurityUtil.getNormalizedRequestURI(httpServletRequest);
                String methodType = httpServletRequest.getMethod();
                // One timestamp covers the whole run. It goes to every probe as the lastSyncTime
                // header text, which the probe reads back with Long.valueOf. It is also stored
                // with each probe's in-progress record and passed to the status scheduler.
                Long lastSyncTime = System.currentTimeMillis();
                JSONObject requestProperty = new JSONObject();
                requestProperty.put("accept", "application/json");
                requestProperty.put("content-type", "application/json");
                requestProperty.put("lastSyncTime",lastSyncTime.toString());
                JSONObject bodyContent = IntegrationUtil.getBodyContent(httpServletRequest);
                // optLong gives 0 when CONNDBINFOID is absent. The check below then leaves the
                // probe payload without a workspace id.
                Long workspaceId = bodyContent.optLong("CONNDBINFOID");
                for (Long probeId : probeIDList) {
                    try {
                        // The helper builds this probe's share of the request body. A null result
                        // means there is nothing for this probe, which is logged and skipped.
                        JSONObject payloadForProbe = SSReportBIDataCollectorUtil.constructPayloadForProbe(bodyContent, probeId);
                        if (payloadForProbe != null) {
                            String authToken = SummaryFactoryProvider.getSSReportBISyncHandlerAPI().getCurrentUserToken();
                            if(authToken != null) {
                                requestProperty.put("Authorization", "Zoho-oauthtoken " + authToken);
                            }
                            // The sync details are recorded as in progress here and as success in
                            // checkLastSyncStatus, before the request is queued.
                            SSBiSyncRequestLoggerUtil.getAnalyticsPlusProbeSyncDetails(payloadForProbe,SSBISyncConstants.SS_SYNC_IN_PROGRESS,lastSyncTime);
                            SSBiSyncRequestLoggerUtil.getAnalyticsPlusProbeFileSyncStatus(payloadForProbe, null);
                            if (workspaceId != null && workspaceId != 0) {
                                payloadForProbe.put("CONNDBINFOID", workspaceId);
                            }
                            out.log(Level.INFO, "SummarySync request payload :: {0}", new Object[]{payloadForProbe});
                            ProbeDistributionInitializer probeDistributionInitializer = ProbeMgmtFactoryProvider.getProbeDistributionInitializer();
                            JSONObject requestObject = probeDistributionInitializer.constructRequestJson(actionURL, methodType, null, requestProperty, payloadForProbe);
                            Map<String, String> authProp = ProbeMgmtFactoryProvider.getProbeSyncAPI().getUserDomainDetails(true);
                            probeDistributionInitializer.addRequestAuthProperties(authProp, requestObject);
                            out.log(Level.INFO, "Initiating SummarySync for probeID :: {0}", new Object[]{probeId});
                            probeDistributionInitializer.addToProbeQueue(requestObject, Collections.singletonList(probeId));
                        } else {
                            out.log(Level.WARNING, "Probe Payload empty for ProbeId :: {0}", new Object[]{probeId});
                        }
                    } catch (Exception ex) {
                        out.log(Level.WARNING, " Exception while initiating APlus sync to probes for ProbeId : {0} , with trace : {1}", new Object[]{probeId, ex.getStackTrace()});
                    }
                }
                // MESSAGE is set even if some probes failed, because each per-probe exception is
                // caught inside the loop.
                resp.put("MESSAGE", "APlus Sync has been initiated for all the probes");
                // The scheduler gets the same start time and workspace id as the probes. Ids in
                // the body are then checked against the known probe list.
                SSReportBIDataCollectorUtil.initiateProbeSyncStatusScheduler(lastSyncTime,workspaceId);
                SSReportBIDataCollectorUtil.checkInvalidProbeIdAndNotify(bodyContent, probeIDList, workspaceId);
            } catch (Exception ex) {
                out.log(Level.WARNING, " Exception while initiating APlus sync to probes", ex);
                // Code 11 marks a failure outside the per-probe loop, for example while clearing
                // the directory, reading the body or starting the scheduler.
                resp.put("error_code","11");
                resp.put("error_description","Error occurred while initiating APlus sync request");
            }
            return resp;
        }
        return consentResult;
    }

    @Override
    public JSONObject checkLastSyncStatus(APIRequest apiRequest) {
        JSONObject resp = new JSONObject();
        out.log(Level.INFO, "Going to invoke sync status in SS");
        JSONObject consentResult = reportBIDataConnectorAPI.getReportBiConsent();
        // The same consent rule as the data sync applies. Without consentStatus, the connector's
        // result is returned and no probe is asked.
        if (consentResult.has("consentStatus")) {
            try {
                HttpServletRequest httpServletRequest = apiRequest.getHttpServletRequest();
                HashMap probeDetails = ProbeMgmtFactoryProvider.getProbeDetailsAPI().getAllProbeDetails();
                List<Long> probeIDList = new ArrayList(probeDetails.keySet());
                String actionURL = SecurityUtil.getNormalizedRequestURI(httpServletRequest);
                String methodType = httpServletRequest.getMethod();
                Long lastSyncTime = System.currentTimeMillis();
                JSONObject requestProperty = new JSONObject();
                // No lastSyncTime header is sent, because the probe-side status call does not read
                // one.
                requestProperty.put("accept", "application/json");
                requestProperty.put("content-type", "application/json");
                JSONObject bodyContent = IntegrationUtil.getBodyContent(httpServletRequest);
                for (Long probeId : probeIDList) {
                    try {
                        JSONObject payloadForProbe = SSReportBIDataCollectorUtil.constructPayloadForProbe(bodyContent, probeId);
                        if (payloadForProbe != null) {
                            // Only probeId goes into this record. The success status is stored
                            // with this call's own timestamp, not the one from the earlier data
                            // sync.
                            JSONObject syncStatusObject = new JSONObject();
                            syncStatusObject.put("probeId",probeId);
                            SSBiSyncRequestLoggerUtil.getAnalyticsPlusProbeSyncDetails(syncStatusObject, SSBISyncConstants.SS_SYNC_SUCCESS, lastSyncTime);
                            String authToken = SummaryFactoryProvider.getSSReportBISyncHandlerAPI().getCurrentUserToken();
                            if (authToken != null) {
                                requestProperty.put("Authorization", "Zoho-oauthtoken " + authToken);
                            }
                            ProbeDistributionInitializer probeDistributionInitializer = ProbeMgmtFactoryProvider.getProbeDistributionInitializer();
                            JSONObject requestObject = probeDistributionInitializer.constructRequestJson(actionURL, methodType, null, requestProperty, payloadForProbe);
                            Map<String, String> authProp = ProbeMgmtFactoryProvider.getProbeSyncAPI().getUserDomainDetails(true);
                            probeDistributionInitializer.addRequestAuthProperties(authProp, requestObject);
                            out.log(Level.INFO, "Initiating SummarySync for probeID :: {0}", new Object[]{probeId});
                            probeDistributionInitializer.addToProbeQueue(requestObject, Collections.singletonList(probeId));
                        } else {
                            out.log(Level.WARNING, "Probe Payload for sync status is empty for ProbeId :: {0}", new Object[]{probeId});
                        }
                    } catch (Exception ex) {
                        out.log(Level.WARNING, " Exception while initiating sync status to probes for ProbeId : {0} , with trace : {1}", new Object[]{probeId, ex.getStackTrace()});
                    }
                }
                resp.put("MESSAGE", "APlus Sync Status has been initiated for all the probes");
                // Clearing happens only after every probe's request was attempted, and only if
                // nothing outside the loop threw.
                SSReportBIDataCollectorUtil.clearAPlusDataDir();
            } catch (Exception ex) {
                out.log(Level.WARNING, " Exception while initiating APlus sync status to probes", ex);
                resp.put("error_code","11");
                resp.put("error_description","Error occurred while initiating APlus sync status request");
            }
            return resp;
        }
        return consentResult;
    }

}
