package com.me.devicemanagement.framework.server.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.webclient.reports.ReportBIUtil;

import org.json.JSONObject;

/**
 * Stand-in for the platform's report-BI query builder: the select query of a report-BI table, from
 * the meta that ReportBIUtil reads.
 */
public class ReportBIQueryUtil {

    /** The table's columns, each aliased by its name; null for a table the meta does not name. */
    public static SelectQuery getSelectQuery(Long tableID) {
        JSONObject table = ReportBIUtil.getTableMeta(tableID);
        if (table == null) {
            return null;
        }
        String dbTable = table.getString("dbTable");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(dbTable));
        for (Object column : table.getJSONArray("columns")) {
            selectQuery.addSelectColumn(new Column(dbTable, (String) column, (String) column));
        }
        return selectQuery;
    }
}
