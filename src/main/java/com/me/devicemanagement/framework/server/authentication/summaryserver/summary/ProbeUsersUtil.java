/*
 * Works out which logins may manage a probe, and narrows probe queries for one login, from two
 * tables: UserProbeScope says whether a login covers all probes or only given ones, and
 * UserProbeMapping lists the given ones. getLoginIdsForProbeId merges the all-probes users with
 * the mapped users whose scope is given probes. getTechniciansCountForProbe counts the non-admins
 * in that merge. probeUserCriteria adds a PROBE_ID filter on ProbeDetails to a query the caller
 * supplies.
 */
package com.me.devicemanagement.framework.server.authentication.summaryserver.summary;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Who may manage a probe: the users scoped to all probes, and the users given that probe
 * (UserProbeMapping) whose scope is given probes.
 */
public class ProbeUsersUtil {
    private static final Logger LOGGER = Logger.getLogger(ProbeUsersUtil.class.getName());

    public static List<Long> getLoginIdsForProbeId(Long probeId) {
        // A LinkedHashSet drops a login found by both queries and keeps the order: all-probes
        // users first, then the mapped ones.
        Set<Long> loginIds = new LinkedHashSet<>();
        try {
            loginIds.addAll(ProbeScopeUsersUtil.getProbeScopeBasedUsers(ProbeScopeUsersUtil.ALL_PROBES));
            // The join to UserProbeScope lets this query keep only the mappings of logins whose
            // scope is GIVEN_PROBES, so a mapping left for a login now scoped to all probes is not
            // read here.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("UserProbeMapping"));
            selectQuery.addJoin(new Join("UserProbeMapping", "UserProbeScope", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            selectQuery.addSelectColumn(new Column("UserProbeMapping", "LOGIN_ID"));
            Criteria criteria = new Criteria(new Column("UserProbeMapping", "PROBE_ID"), probeId, 0);
            selectQuery.setCriteria(criteria.and(new Criteria(new Column("UserProbeScope", "PROBE_SCOPE"), ProbeScopeUsersUtil.GIVEN_PROBES, 0)));
            loginIds.addAll(ProbeScopeUsersUtil.getLoginIds(SyMUtil.getPersistence().get(selectQuery), "UserProbeMapping"));
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Unable to get the users of probe " + probeId, e);
        }
        return new ArrayList<>(loginIds);
    }

    public static int getTechniciansCountForProbe(Long probeId) {
        List<String> adminRoles = DMUserHandler.getAdminRoles();
        int count = 0;
        // Each login costs one role lookup. A login whose role is in the admin roles list is not
        // counted, so three users of whom one is an admin give 2.
        for (Long loginId : getLoginIdsForProbeId(probeId)) {
            if (!adminRoles.contains(DMUserHandler.getRoleForUser(loginId))) {
                count++;
            }
        }
        return count;
    }

    /**
     * A login scoped to all probes is left as it is; any other login sees only its UserProbeMapping
     * probes.
     */
    public static void probeUserCriteria(SelectQuery selectQuery, Long loginId) {
        try {
            SelectQuery scopeQuery = new SelectQueryImpl(new Table("UserProbeScope"));
            scopeQuery.addSelectColumn(new Column("UserProbeScope", "*"));
            scopeQuery.setCriteria(new Criteria(new Column("UserProbeScope", "LOGIN_ID"), loginId, 0));
            DataObject scopeDO = SyMUtil.getPersistence().get(scopeQuery);
            // A login with no UserProbeScope row is treated like a given-probes login and is
            // narrowed to its mappings.
            if (!scopeDO.containsTable("UserProbeScope")
                    || ((Integer) scopeDO.getFirstRow("UserProbeScope").get("PROBE_SCOPE")) != ProbeScopeUsersUtil.ALL_PROBES) {
                SelectQuery mappingQuery = new SelectQueryImpl(new Table("UserProbeMapping"));
                mappingQuery.addSelectColumn(new Column("UserProbeMapping", "*"));
                mappingQuery.setCriteria(new Criteria(new Column("UserProbeMapping", "LOGIN_ID"), loginId, 0));
                DataObject mappingDO = SyMUtil.getPersistence().get(mappingQuery);
                List<Long> probeIds = new ArrayList<>();
                if (mappingDO.containsTable("UserProbeMapping")) {
                    Iterator<Row> rows = mappingDO.getRows("UserProbeMapping");
                    while (rows.hasNext()) {
                        probeIds.add(rows.next().getLong("PROBE_ID"));
                    }
                }
                // The caller's query must include the ProbeDetails table for this column to
                // resolve. The probe list is built from every mapping of the login.
                Criteria probeCriteria = new Criteria(new Column("ProbeDetails", "PROBE_ID"), probeIds, 8);
                Criteria criteria = selectQuery.getCriteria();
                // An existing criteria is kept and ANDed with the probe filter rather than
                // replaced.
                selectQuery.setCriteria(criteria == null ? probeCriteria : criteria.and(probeCriteria));
            }
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Unable to narrow the probes of login " + loginId, e);
        }
    }
}
