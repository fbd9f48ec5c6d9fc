package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for the platform's select query.
 */
public interface SelectQuery {
    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    /** Orders the rows by the column, ascending, after the columns added before it. */
    void addSortColumn(Column column);

    /** At most this many rows. */
    void setLimit(int rowCount);

    /** The query as SQL, its values added to params in order. */
    String toSQL(List<Object> params) throws QueryConstructionException;
}
