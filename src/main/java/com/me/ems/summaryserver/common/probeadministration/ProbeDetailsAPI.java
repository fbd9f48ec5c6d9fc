/*
 * Reads the ProbeDetails and ProbeServerInfo tables in full through one shared helper that turns
 * each row into a map from column name to value, sorted by PROBE_ID. The probe lookups return
 * those maps as a list or keyed by probe id. getCurrentProbeID takes the PROBE_ID of the first
 * ProbeServerInfo row.
 */
package com.me.ems.summaryserver.common.probeadministration;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The probes known to this server (ProbeDetails) and this probe server's own id (ProbeServerInfo).
 */
public class ProbeDetailsAPI {

    private static Logger logger = Logger.getLogger(ProbeDetailsAPI.class.getName());

    /** The ProbeDetails rows (column name to value) keyed by PROBE_ID, in PROBE_ID order. */
    public HashMap<Long, Map> getAllProbeDetails() {
        // A LinkedHashMap keeps the PROBE_ID order of the rows. A repeated PROBE_ID would keep the
        // later row.
        HashMap<Long, Map> probeDetails = new LinkedHashMap<>();
        for (Map row : getRows("ProbeDetails")) {
            probeDetails.put((Long) row.get("PROBE_ID"), row);
        }
        return probeDetails;
    }

    public List<Map> getAllProbeDetailsList() {
        return getRows("ProbeDetails");
    }

    /** The PROBE_ID of the first ProbeServerInfo row, or null when there is none. */
    public Long getCurrentProbeID() {
        List<Map> rows = getRows("ProbeServerInfo");
        // Rows are sorted by PROBE_ID, so with several rows the smallest id is answered.
        return rows.isEmpty() ? null : (Long) rows.get(0).get("PROBE_ID");
    }

    private List<Map> getRows(String tableName) {
        List<Map> rows = new ArrayList<>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(new Column(tableName, "*"));
        // Every table read through this helper must have a PROBE_ID column for this sort.
        selectQuery.addSortColumn(new Column(tableName, "PROBE_ID"));
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                    row.put(dataSet.getColumnName(i), dataSet.getValue(dataSet.getColumnName(i)));
                }
                rows.add(row);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading the " + tableName + " rows", ex);
        }
        return rows;
    }
}
