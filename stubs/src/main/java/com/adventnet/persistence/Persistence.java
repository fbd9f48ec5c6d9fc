/*
 * Runs each operation on a new connection from RelationalAPI and wraps the failures inside it in
 * DataAccessException. get splits each result row into one Row per source table, keeps a table's
 * repeated rows once, records each row's primary-key values as read, and returns them in a
 * WritableDataObject. add inserts rows flagged as added. update writes rows flagged as updated
 * that get read, finds each by its recorded key, then refreshes that key, and throws when the
 * table has no primary key. delete removes the rows the criteria matches. add and update cast the
 * data object to WritableDataObject.
 */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the platform's persistence service: reads rows grouped by table, and writes back
 * the rows a data object added or changed, over the database of RelationalAPI.
 */
public class Persistence {

    /** The selected rows, grouped by the table each column comes from. */
    public DataObject get(SelectQuery selectQuery) throws DataAccessException {
        WritableDataObject dataObject = new WritableDataObject();
        List<Object> params = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = prepare(connection, selectQuery.toSQL(params), params);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            Map<String, Set<List<Object>>> seen = new LinkedHashMap<>();
            while (resultSet.next()) {
                Map<String, Row> rows = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String table = metaData.getTableName(i);
                    if (table != null && !table.isEmpty()) {
                        rows.computeIfAbsent(table, Row::new).set(metaData.getColumnName(i), resultSet.getObject(i));
                    }
                }
                for (Row row : rows.values()) {
                    // A join repeats a table's row once for each row it meets; it is kept once.
                    if (seen.computeIfAbsent(row.getTableName(), name -> new HashSet<>()).add(new ArrayList<>(row.values.values()))) {
                        row.storedKey = new LinkedHashMap<>();
                        for (String key : primaryKey(connection, row.getTableName())) {
                            row.storedKey.put(key, row.get(key));
                        }
                        dataObject.hold(row);
                    }
                }
            }
        } catch (Exception ex) {
            throw new DataAccessException(ex);
        }
        return dataObject;
    }

    /** Inserts the rows that were added to the data object. */
    public DataObject add(DataObject dataObject) throws DataAccessException {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Row row : allRows(dataObject)) {
                if (row.added) {
                    List<Object> params = new ArrayList<>(row.values.values());
                    String sql = "INSERT INTO " + row.getTableName() + " (" + String.join(", ", row.values.keySet()) + ") VALUES ("
                            + String.join(", ", java.util.Collections.nCopies(params.size(), "?")) + ")";
                    try (PreparedStatement statement = prepare(connection, sql, params)) {
                        statement.executeUpdate();
                    }
                    row.added = false;
                    row.updated = false;
                }
            }
        } catch (Exception ex) {
            throw new DataAccessException(ex);
        }
        return dataObject;
    }

    /** Writes back the changed rows that were read from the database, found by their stored key. */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Row row : allRows(dataObject)) {
                if (row.updated && row.storedKey != null) {
                    if (row.storedKey.isEmpty()) {
                        throw new DataAccessException("The table " + row.getTableName() + " has no primary key");
                    }
                    List<Object> params = new ArrayList<>(row.values.values());
                    params.addAll(row.storedKey.values());
                    String sql = "UPDATE " + row.getTableName() + " SET " + String.join(" = ?, ", row.values.keySet())
                            + " = ? WHERE " + String.join(" = ? AND ", row.storedKey.keySet()) + " = ?";
                    try (PreparedStatement statement = prepare(connection, sql, params)) {
                        statement.executeUpdate();
                    }
                    row.updated = false;
                    row.storedKey.replaceAll((key, value) -> row.get(key));
                }
            }
        } catch (DataAccessException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataAccessException(ex);
        }
        return dataObject;
    }

    /** Deletes the rows of the criteria's table that meet it. */
    public void delete(Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + criteria.getTableName() + " WHERE " + criteria.toSQL(params);
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            statement.executeUpdate();
        } catch (Exception ex) {
            throw new DataAccessException(ex);
        }
    }

    private static List<Row> allRows(DataObject dataObject) {
        List<Row> rows = new ArrayList<>();
        ((WritableDataObject) dataObject).tables.values().forEach(rows::addAll);
        return rows;
    }

    private static List<String> primaryKey(Connection connection, String table) throws Exception {
        List<String> columns = new ArrayList<>();
        DatabaseMetaData metaData = connection.getMetaData();
        try (ResultSet keys = metaData.getPrimaryKeys(null, null, table.toUpperCase())) {
            while (keys.next()) {
                columns.add(keys.getString("COLUMN_NAME"));
            }
        }
        return columns;
    }

    public static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
