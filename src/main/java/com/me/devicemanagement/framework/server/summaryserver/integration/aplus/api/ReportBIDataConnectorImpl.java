/*
 * Serves the report-BI side of a probe. It reads and writes the consent in one ReportBIConsent
 * row, purges deletion records once they are synced, removes earlier export folders, and looks up
 * module and table details in the report-BI meta from ReportBIUtil. getModuleMeta is shared with
 * SSUnifiedBIDataCollectorImpl, and getTableMeta and find resolve a module and table name pair to
 * its meta entry, ignoring case. Apart from removeAPlusFileDetails, failures are answered as JSON
 * objects with error_code and error_description rather than thrown.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.ems.summaryserver.integration.api.ReportBIDataConnectorAPI;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The report-BI consent, kept in the single ReportBIConsent row (CONSENT_ID 1), and the probe-side
 * bookkeeping of a sync: deletion records, earlier files, module details from the report-BI meta.
 */
public class ReportBIDataConnectorImpl implements ReportBIDataConnectorAPI {

    private static Logger logger = Logger.getLogger(ReportBIDataConnectorImpl.class.getName());

    @Override
    public JSONObject getReportBiConsent() {
        try {
            Row row = getConsentObject().getFirstRow("ReportBIConsent");
            if (row != null && Boolean.TRUE.equals(row.get("CONSENT_STATUS"))) {
                return new JSONObject().put("consentStatus", true);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading the report BI consent", ex);
        }
        return error("13", "Report BI consent is not given on this server");
    }

    /** The status parameter must be "true" (give consent) or "false" (withdraw it), in any case. */
    @Override
    public JSONObject invokeSummaryProbeConsent(APIRequest apiRequest) {
        HashMap parameters = apiRequest.getParameterList();
        // String.valueOf turns a missing status into the text "null", which the check below
        // rejects with error 14. "TRUE" or "False" pass, since both checks ignore case.
        String status = String.valueOf(parameters.get("status"));
        if (!status.equalsIgnoreCase("true") && !status.equalsIgnoreCase("false")) {
            return error("14", "Invalid consent status " + status + ", it must be true or false");
        }
        // The login id is stored with the consent and also used to look up the user name stored
        // beside it.
        Long loginID = (Long) parameters.get("loginid");
        try {
            setConsent(Boolean.parseBoolean(status), (Long) parameters.get("userid"), loginID, DMUserHandler.getUserName(loginID));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating the report BI consent", ex);
            return error("11", "Error occurred while updating the report BI consent");
        }
        // Boolean.parseBoolean also ignores case, so "TRUE" is stored and reported as given.
        return new JSONObject().put("MESSAGE", "Report BI consent " + (Boolean.parseBoolean(status) ? "given" : "withdrawn"));
    }

    @Override
    public JSONObject updateConsentStatus(Long userID, Long loginID, String userName) {
        try {
            setConsent(true, userID, loginID, userName);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while giving the report BI consent", ex);
        }
        return getReportBiConsent();
    }

    /** Removes, for each table of "data", its deletion records up to the table's endTime. */
    @Override
    public JSONObject invokeDeletionCleanup(Properties properties) {
        // Each entry of "data" needs moduleName, tableName and endTime. An entry whose module or
        // table is not in the report-BI meta is skipped without notice.
        JSONArray tables = (JSONArray) properties.get("data");
        try {
            for (int i = 0; i < tables.length(); i++) {
                JSONObject table = tables.getJSONObject(i);
                JSONObject tableMeta = getTableMeta(table.getString("moduleName"), table.getString("tableName"));
                if (tableMeta != null) {
                    Column deletedTime = new Column("ReportBIDeletedData", "DELETED_TIME");
                    // The meta's tableID picks that table's records, and the DELETED_TIME bound
                    // against endTime leaves records newer than endTime for a later cleanup.
                    SyMUtil.getPersistence().delete(new Criteria(new Column("ReportBIDeletedData", "TABLE_ID"), tableMeta.getLong("tableID"), 0).and(new Criteria(deletedTime, table.getLong("endTime"), 6)));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while removing the synced deletion records", ex);
            return error("11", "Error occurred while removing the synced deletion records");
        }
        return new JSONObject().put("MESSAGE", "Deletion records of the synced tables removed");
    }

    @Override
    public void removeAPlusFileDetails(String path, Properties properties) throws Exception {
        FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
        if (fileAccessAPI.isFileExists(path)) {
            fileAccessAPI.deleteDirectory(path);
        }
    }

    @Override
    public void getEnhancedFileDetails(JSONObject fileDetails, String moduleName) {
        // Copies only identifier and service from the module meta, each only when present. With an
        // unknown module, fileDetails stays unchanged.
        JSONObject module = getModuleMeta(moduleName);
        for (String key : new String[]{"identifier", "service"}) {
            if (module != null && module.has(key)) {
                fileDetails.put(key, module.get(key));
            }
        }
    }

    /** Keeps only the modules and tables that "tableDetails" asks for (names ignoring case). */
    @Override
    public void getAvailableModulesAndTables(JSONArray moduleDetails, Properties properties) {
        // Each entry of tableDetails must carry both moduleName and tableName, since find matches
        // on both here.
        JSONArray requested = (JSONArray) properties.get("tableDetails");
        // Both loops run from the end, so removing an entry does not shift the entries not yet
        // visited.
        for (int i = moduleDetails.length() - 1; i >= 0; i--) {
            String moduleName = moduleDetails.getJSONObject(i).getString("moduleName");
            JSONArray tables = moduleDetails.getJSONObject(i).getJSONArray("tableDetails");
            for (int j = tables.length() - 1; j >= 0; j--) {
                if (find(requested, moduleName, tables.getJSONObject(j).getString("tableName")) == null) {
                    tables.remove(j);
                }
            }
            // A module left with no requested tables is dropped entirely. For example, module M1
            // with table A and module M2 with table B, when only M1's A is requested, leave just
            // M1 holding A.
            if (tables.isEmpty()) {
                moduleDetails.remove(i);
            }
        }
    }

    /** The report-BI meta's module of that name (ignoring case), or null. */
    static JSONObject getModuleMeta(String moduleName) {
        // If two modules share a name apart from case, the first one in the meta wins.
        for (Object module : ReportBIUtil.getReportBIMeta()) {
            if (((JSONObject) module).getString("moduleName").equalsIgnoreCase(moduleName)) {
                return (JSONObject) module;
            }
        }
        return null;
    }

    private static JSONObject getTableMeta(String moduleName, String tableName) {
        JSONObject module = getModuleMeta(moduleName);
        // A null module name makes find match on the table name alone, since the search is already
        // limited to this module's tables.
        return module == null ? null : find(module.getJSONArray("tables"), null, tableName);
    }

    /** The entry of tables with that tableName (and moduleName, unless null), ignoring case. */
    private static JSONObject find(JSONArray tables, String moduleName, String tableName) {
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            if ((moduleName == null || table.getString("moduleName").equalsIgnoreCase(moduleName)) && table.getString("tableName").equalsIgnoreCase(tableName)) {
                return table;
            }
        }
        return null;
    }

    private DataObject getConsentObject() throws DataAccessException {
        // CONSENT_ID is fixed at 1, so the consent lives in at most one row and every write
        // targets it.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ReportBIConsent"));
        selectQuery.addSelectColumn(new Column("ReportBIConsent", "*"));
        selectQuery.setCriteria(new Criteria(new Column("ReportBIConsent", "CONSENT_ID"), 1L, 0));
        return SyMUtil.getPersistence().get(selectQuery);
    }

    private void setConsent(boolean status, Long userID, Long loginID, String userName) throws DataAccessException {
        DataObject dataObject = getConsentObject();
        // An empty data object means there is no consent row yet, so the row is inserted.
        // Otherwise the existing row is changed in place and updated.
        boolean isNew = dataObject.isEmpty();
        Row row = isNew ? new Row("ReportBIConsent") : dataObject.getFirstRow("ReportBIConsent");
        // Every column is rewritten on each call, so the row records the last user to give or
        // withdraw consent and when.
        row.set("CONSENT_ID", 1L);
        row.set("CONSENT_STATUS", status);
        row.set("USER_ID", userID);
        row.set("LOGIN_ID", loginID);
        row.set("USER_NAME", userName);
        row.set("UPDATED_TIME", System.currentTimeMillis());
        if (isNew) {
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
        }
        logger.log(Level.INFO, "Report BI consent set to {0} by {1}", new Object[]{status, userName});
    }

    /**
     * The keys error_code and error_description form the error shape that every JSON answer of
     * this class uses.
     */
    private static JSONObject error(String code, String description) {
        return new JSONObject().put("error_code", code).put("error_description", description);
    }
}
