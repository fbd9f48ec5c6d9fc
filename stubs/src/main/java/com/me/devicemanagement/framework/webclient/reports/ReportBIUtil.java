package com.me.devicemanagement.framework.webclient.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform's report-BI meta service. The meta is the file
 * <server home>/conf/reportbi_meta.json, read on each call: a JSON array of modules
 * {moduleName, identifier?, service?, childServiceUrl?, tables: [{tableName, tableID, SyncType,
 * dbTable, timeColumn?, cursorColumns: [at most two], columns: [...]}]}. Every user may see every
 * module.
 */
public class ReportBIUtil {

    public static JSONArray getReportBIMeta() {
        String path = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "reportbi_meta.json";
        try {
            return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The meta's table with this tableID, or null. */
    public static JSONObject getTableMeta(Long tableID) {
        for (Object module : getReportBIMeta()) {
            for (Object table : ((JSONObject) module).getJSONArray("tables")) {
                if (tableID != null && tableID == ((JSONObject) table).getLong("tableID")) {
                    return (JSONObject) table;
                }
            }
        }
        return null;
    }

    /** The modules {moduleName, tableDetails: [{tableName, tableID, SyncType}]} of the meta. */
    public static JSONArray getModuleDetailsForUser(Long userId) {
        JSONArray modules = new JSONArray();
        for (Object module : getReportBIMeta()) {
            JSONArray tables = new JSONArray();
            for (Object table : ((JSONObject) module).getJSONArray("tables")) {
                JSONObject meta = (JSONObject) table;
                tables.put(new JSONObject().put("tableName", meta.getString("tableName")).put("tableID", meta.getLong("tableID")).put("SyncType", meta.getString("SyncType")));
            }
            modules.put(new JSONObject().put("moduleName", ((JSONObject) module).getString("moduleName")).put("tableDetails", tables));
        }
        return modules;
    }

    /** Cursor order (1, 2) to {cursor column aliased by its name: -1}; empty for an unknown table. */
    public static HashMap<Integer, Map<Column, Long>> getCursorKeysForTable(Long tableID) {
        HashMap<Integer, Map<Column, Long>> cursorKeys = new HashMap<>();
        JSONObject table = getTableMeta(tableID);
        JSONArray cursors = table == null ? new JSONArray() : table.getJSONArray("cursorColumns");
        for (int i = 0; i < cursors.length(); i++) {
            Map<Column, Long> cursor = new HashMap<>();
            cursor.put(new Column(table.getString("dbTable"), cursors.getString(i), cursors.getString(i)), -1L);
            cursorKeys.put(i + 1, cursor);
        }
        return cursorKeys;
    }

    /**
     * Keeps the query to startTime < time column <= endTime (when the table has a time column), to
     * the rows after the cursor (key1, key2; key1 -1: no cursor yet), ordered by the cursor columns,
     * at most limit rows. isUpdate, the two options (null from every caller) and batchCount are not
     * used here.
     */
    public static SelectQuery modifySelectQueryForModuleTable(SelectQuery selectQuery, Long tableID, boolean isUpdate, Object option1, Object option2, int batchCount, int limit, Long key1, Long key2, Long startTime, Long endTime) {
        JSONObject table = getTableMeta(tableID);
        String dbTable = table.getString("dbTable");
        Criteria where = selectQuery.getCriteria();
        if (table.has("timeColumn")) {
            Column time = new Column(dbTable, table.getString("timeColumn"));
            where = and(where, new Criteria(time, startTime, 4).and(new Criteria(time, endTime, 6)));
        }
        JSONArray cursors = table.getJSONArray("cursorColumns");
        for (int i = 0; i < cursors.length(); i++) {
            selectQuery.addSortColumn(new Column(dbTable, cursors.getString(i)));
        }
        if (key1 != -1) {
            Column first = new Column(dbTable, cursors.getString(0));
            Criteria after = new Criteria(first, key1, 4);
            if (cursors.length() > 1) {
                after = after.or(new Criteria(first, key1, 0).and(new Criteria(new Column(dbTable, cursors.getString(1)), key2, 4)));
            }
            where = and(where, after);
        }
        selectQuery.setCriteria(where);
        selectQuery.setLimit(limit);
        return selectQuery;
    }

    private static Criteria and(Criteria first, Criteria second) {
        return first == null ? second : first.and(second);
    }
}
