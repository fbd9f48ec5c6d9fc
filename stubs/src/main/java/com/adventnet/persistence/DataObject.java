/*
 * Declares row lookup, adding and updating by table name.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.Iterator;

/**
 * Stand-in for the platform's set of rows grouped by table.
 */
public interface DataObject {
    boolean isEmpty();

    Iterator<Row> getRows(String tableName) throws DataAccessException;

    Row getFirstRow(String tableName) throws DataAccessException;

    Row getRow(String tableName) throws DataAccessException;

    Row getRow(String tableName, Criteria criteria) throws DataAccessException;

    void addRow(Row row) throws DataAccessException;

    void updateRow(Row row) throws DataAccessException;

    int size(String tableName);

    boolean containsTable(String tableName);
}
