package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the platform's query result read row by row, over a JDBC result set.
 */
public class DataSet {
    private final ResultSet resultSet;

    public DataSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    /** The value of the column with this label (its alias, or its name), in any letter case. */
    public Object getValue(String columnLabel) throws SQLException {
        for (int i = 1; i <= getColumnCount(); i++) {
            if (getColumnName(i).equalsIgnoreCase(columnLabel)) {
                return resultSet.getObject(i);
            }
        }
        throw new SQLException("No column " + columnLabel + " in the result");
    }

    public int getColumnCount() throws SQLException {
        return resultSet.getMetaData().getColumnCount();
    }

    public String getColumnName(int index) throws SQLException {
        return resultSet.getMetaData().getColumnLabel(index);
    }
}
