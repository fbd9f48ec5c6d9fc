/*
 * Reads the login ids whose UserProbeScope row carries a given PROBE_SCOPE value: it builds a
 * select on LOGIN_ID filtered by that scope and turns the resulting data object into a list. The
 * row-to-id conversion is shared with ProbeUsersUtil, which passes its own table name.
 */
package com.me.devicemanagement.framework.server.authentication.summaryserver.summary;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Users by probe scope (UserProbeScope.PROBE_SCOPE: 0 all probes, 1 given probes).
 */
public class ProbeScopeUsersUtil {
    public static final int ALL_PROBES = 0;
    public static final int GIVEN_PROBES = 1;

    /**
     * The scope goes into the criteria unchecked, so a value other than ALL_PROBES or GIVEN_PROBES
     * simply finds whatever rows carry it.
     */
    public static List<Long> getProbeScopeBasedUsers(int probeScope) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("UserProbeScope"));
        selectQuery.addSelectColumn(new Column("UserProbeScope", "LOGIN_ID"));
        selectQuery.setCriteria(new Criteria(new Column("UserProbeScope", "PROBE_SCOPE"), probeScope, 0));
        return getLoginIds(SyMUtil.getPersistence().get(selectQuery), "UserProbeScope");
    }

    /**
     * Answers an empty list, not null, when the data object holds no rows of the table. Ids keep
     * the row order of the data object, and duplicates are kept.
     */
    static List<Long> getLoginIds(DataObject dataObject, String table) throws DataAccessException {
        List<Long> loginIds = new ArrayList<>();
        if (dataObject.containsTable(table)) {
            Iterator<Row> rows = dataObject.getRows(table);
            while (rows.hasNext()) {
                loginIds.add(rows.next().getLong("LOGIN_ID"));
            }
        }
        return loginIds;
    }
}
