/*
 * A column renders as table.name or the bare name, inside CAST once setDataType is called, and
 * gets an AS alias only in the select list. getColumnAlias falls back to the name, and equality
 * compares table, name and alias only.
 */
package com.adventnet.ds.query;

import java.util.Objects;

/**
 * Stand-in for the platform's query column. With a table it is that table's column ("*" for all of
 * its columns); without one the name is taken as a plain SQL value, such as a number or "*".
 */
public class Column {
    private final String tableAlias;
    private final String columnName;
    private String columnAlias;
    private int type;
    private String dataType;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias != null ? columnAlias : columnName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** The column as it stands in a WHERE or ORDER BY clause. */
    String toExpression() {
        String expression = tableAlias == null ? columnName : tableAlias + "." + columnName;
        return dataType == null ? expression : "CAST(" + expression + " AS " + dataType + ")";
    }

    /** The column as it stands in the select list, named by its alias when it has one. */
    String toSelectExpression() {
        return columnAlias == null ? toExpression() : toExpression() + " AS \"" + columnAlias + "\"";
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Column)) {
            return false;
        }
        Column column = (Column) other;
        return Objects.equals(tableAlias, column.tableAlias) && Objects.equals(columnName, column.columnName) && Objects.equals(columnAlias, column.columnAlias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableAlias, columnName, columnAlias);
    }

    @Override
    public String toString() {
        return toSelectExpression();
    }
}
