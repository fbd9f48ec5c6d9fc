/*
 * Produces one batch of report-BI data for a probe table. Either the rows of a query the caller
 * supplies, or the table's deletion records from getDeleteDataQuery, are written as a CSV file
 * through the file access API. A map then tells the caller whether the batch was full and what its
 * last row held. When the report-BI meta gives the table's module a childServiceUrl, data comes
 * instead from an HTTP POST to that service. Module lookups go through
 * ReportBIDataConnectorImpl.getModuleMeta.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;
import com.me.ems.summaryserver.integration.api.SSUnifiedBIDataCollectorAPI;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Writes one batch of a probe table's rows, or of its deletion records, to a CSV file, or asks the
 * child service that the report-BI meta names for the table's module.
 */
public class SSUnifiedBIDataCollectorImpl implements SSUnifiedBIDataCollectorAPI {

    private static Logger logger = Logger.getLogger(SSUnifiedBIDataCollectorImpl.class.getName());

    @Override
    public boolean isChildServiceRequest(String moduleName) {
        JSONObject module = ReportBIDataConnectorImpl.getModuleMeta(moduleName);
        return module != null && module.has("childServiceUrl");
    }

    /** Posts the table's parameters to the childServiceUrl of the table's module; answers its JSON. */
    @Override
    public JSONObject getDataFromChildService(Long probeTableID, Long startTime, Long endTime, Long probeID, Long ssTableID, String tableName, String authToken, String syncType) throws Exception {
        String url = null;
        // Every module and table is scanned without stopping, so if several tables carry the same
        // tableID, the URL of the last matching one's module is used.
        for (Object module : ReportBIUtil.getReportBIMeta()) {
            for (Object table : ((JSONObject) module).getJSONArray("tables")) {
                if (probeTableID == ((JSONObject) table).getLong("tableID")) {
                    url = ((JSONObject) module).getString("childServiceUrl");
                }
            }
        }
        // Both the probe table id (tableID) and the summary server table id (tableId) are sent,
        // told apart only by case.
        JSONObject body = new JSONObject().put("tableID", probeTableID).put("tableId", ssTableID).put("tableName", tableName).put("startTime", startTime).put("endTime", endTime).put("probeId", probeID).put("syncType", syncType);
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        // The token is sent as given in the Authorization header. Without one, the request goes
        // out with no such header.
        if (authToken != null) {
            request.header("Authorization", authToken);
        }
        logger.log(Level.INFO, "Asking the child service {0} for the table {1}", new Object[]{url, tableName});
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        // The body is parsed as JSON whatever the HTTP status, so a reply that is not JSON
        // surfaces as a JSON parse exception.
        return new JSONObject(response.body());
    }

    @Override
    public Map<String, Object> getDataForSelectQuery(SelectQuery selectQuery, String fileName, String folder, int limit, Long probeTableID) throws Exception {
        // Data batches are written even when they have no rows, so the file always exists with at
        // least its header line.
        return writeBatch(selectQuery, folder + File.separator + fileName, limit, true);
    }

    @Override
    public Map<String, Object> getDelDataForSelectQuery(SelectQuery selectQuery, String fileName, String folder, int limit) throws Exception {
        // Deletion batches with no rows write no file and answer an empty map.
        return writeBatch(selectQuery, folder + File.separator + fileName, limit, false);
    }

    /** The table's deletion records with startTime < DELETED_TIME <= endTime, by REPORTBIDELETED_DATA_ID. */
    @Override
    public SelectQuery getDeleteDataQuery(Long probeTableID, Long startTime, Long endTime) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ReportBIDeletedData"));
        // Each column is aliased to its own name, so the data set labels, and with them the CSV
        // header and the lastRow keys, match the column names.
        for (String column : new String[]{"REPORTBIDELETED_DATA_ID", "TABLE_ID", "DELETED_DATA", "DELETED_TIME"}) {
            selectQuery.addSelectColumn(new Column("ReportBIDeletedData", column, column));
        }
        Column deletedTime = new Column("ReportBIDeletedData", "DELETED_TIME");
        selectQuery.setCriteria(new Criteria(new Column("ReportBIDeletedData", "TABLE_ID"), probeTableID, 0).and(new Criteria(deletedTime, startTime, 4)).and(new Criteria(deletedTime, endTime, 6)));
        // Sorting by REPORTBIDELETED_DATA_ID gives a fixed order, so the last row of a batch is
        // the record with the highest id in it.
        selectQuery.addSortColumn(new Column("ReportBIDeletedData", "REPORTBIDELETED_DATA_ID"));
        return selectQuery;
    }

    /**
     * Writes at most limit rows of the query to the file as CSV under a header of the column labels,
     * and answers nextSync (the batch was full) and lastRow (the last row by label). A batch without
     * rows is written (header only) when writeEmpty is set; otherwise the answer is empty.
     */
    private Map<String, Object> writeBatch(SelectQuery selectQuery, String file, int limit, boolean writeEmpty) throws Exception {
        // The limit is set on the caller's query object itself, so it stays on that query after
        // the call.
        selectQuery.setLimit(limit);
        StringBuilder csv = new StringBuilder();
        HashMap<String, Object> lastRow = new HashMap<>();
        int rowCount = 0;
        // The connection is closed when the block ends, so every row is read into the
        // StringBuilder before the file is written.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            List<Object> labels = new ArrayList<>();
            for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                labels.add(dataSet.getColumnName(i));
            }
            appendLine(csv, labels);
            while (dataSet.next()) {
                List<Object> values = new ArrayList<>();
                for (Object label : labels) {
                    values.add(dataSet.getValue((String) label));
                    // lastRow is overwritten label by label for every row, so after the loop it
                    // holds the values of the final row read.
                    lastRow.put((String) label, values.get(values.size() - 1));
                }
                appendLine(csv, values);
                rowCount++;
            }
        }
        Map<String, Object> result = new HashMap<>();
        if (rowCount > 0 || writeEmpty) {
            ApiFactoryProvider.getFileAccessAPI().writeFile(file, csv.toString().getBytes(StandardCharsets.UTF_8));
            // nextSync is true only for a full batch: with limit 500, 500 rows give true and 320
            // rows give false. A final batch of exactly 500 also says true, and a following call
            // would then find no rows.
            result.put("nextSync", rowCount == limit);
            result.put("lastRow", lastRow);
        }
        logger.log(Level.INFO, "{0} rows written to {1}", new Object[]{rowCount, file});
        return result;
    }

    private static void appendLine(StringBuilder csv, List<Object> values) {
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i) == null ? "" : values.get(i).toString();
            // A value holding a comma, quote or line break is wrapped in quotes with inner quotes
            // doubled, so a"b,c becomes "a""b,c". A null value is written as an empty field.
            if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            csv.append(i > 0 ? "," : "").append(value);
        }
        csv.append("\n");
    }
}
