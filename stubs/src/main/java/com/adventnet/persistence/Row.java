package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's table row: column values by name, in any letter case.
 */
public class Row {
    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The primary key as read from the database; null for a row not read from it. */
    Map<String, Object> storedKey;
    boolean added;
    boolean updated;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String column, Object value) {
        values.put(column.toUpperCase(), value);
    }

    public Object get(String column) {
        return values.get(column.toUpperCase());
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : Long.valueOf(value.toString());
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
