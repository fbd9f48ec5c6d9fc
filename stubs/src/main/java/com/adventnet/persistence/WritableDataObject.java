package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's data object: the rows it holds by table (in any letter case), and
 * which of them were added or changed, for Persistence.add and Persistence.update to write.
 */
public class WritableDataObject implements DataObject {
    final Map<String, List<Row>> tables = new LinkedHashMap<>();

    @Override
    public boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    private List<Row> rows(String tableName) {
        return tables.getOrDefault(tableName.toUpperCase(), Collections.emptyList());
    }

    @Override
    public Iterator<Row> getRows(String tableName) {
        return new ArrayList<>(rows(tableName)).iterator();
    }

    @Override
    public Row getFirstRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        return rows(tableName).stream().filter(criteria::matches).findFirst().orElse(null);
    }

    @Override
    public void addRow(Row row) {
        row.added = true;
        hold(row);
    }

    /** Keeps a row read from the database. */
    void hold(Row row) {
        tables.computeIfAbsent(row.getTableName().toUpperCase(), name -> new ArrayList<>()).add(row);
    }

    @Override
    public void updateRow(Row row) {
        row.updated = true;
    }

    @Override
    public int size(String tableName) {
        return rows(tableName).size();
    }

    @Override
    public boolean containsTable(String tableName) {
        return !rows(tableName).isEmpty();
    }
}
