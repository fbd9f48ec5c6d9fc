package com.adventnet.ds.query;

/**
 * Stand-in for the platform's query join: the base table's columns equal to the referenced
 * table's. Type 2 is an inner join, any other a left join.
 */
public class Join {
    private final String baseTable;
    private final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final int type;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int type) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.type = type;
    }

    String toSQL() {
        StringBuilder sql = new StringBuilder(type == 2 ? " INNER JOIN " : " LEFT JOIN ").append(referencedTable).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            sql.append(i > 0 ? " AND " : "").append(baseTable).append('.').append(baseColumns[i])
                    .append(" = ").append(referencedTable).append('.').append(referencedColumns[i]);
        }
        return sql.toString();
    }
}
