/*
 * Collects columns, joins, criteria, sort columns and a limit; toSQL writes them in that clause
 * order, hands params to the criteria, leaves out LIMIT while it is negative, and throws when no
 * select column was added.
 */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform's select query, turned into parameterised SQL.
 */
public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Column> selectColumns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<Column> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private int limit = -1;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void addSortColumn(Column column) {
        sortColumns.add(column);
    }

    @Override
    public void setLimit(int rowCount) {
        this.limit = rowCount;
    }

    @Override
    public String toSQL(List<Object> params) throws QueryConstructionException {
        if (selectColumns.isEmpty()) {
            throw new QueryConstructionException("No select column for the table " + table.getTableName());
        }
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(selectColumns.stream().map(Column::toSelectExpression).collect(Collectors.joining(", ")))
                .append(" FROM ").append(table.getTableName());
        joins.forEach(join -> sql.append(join.toSQL()));
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSQL(params));
        }
        if (!sortColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(sortColumns.stream().map(Column::toExpression).collect(Collectors.joining(", ")));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
