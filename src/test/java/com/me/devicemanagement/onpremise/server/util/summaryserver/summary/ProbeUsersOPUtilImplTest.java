/*
 * Seeds two probes, two roles, three logins with their role, probe scope and probe mapping, then
 * checks ProbeUsersOPUtilImpl's lookups against the results those rows imply. probesFor builds a
 * query over only the two test probes, lets probeUserCriteria narrow it for one login, and counts
 * the rows left.
 */
package com.me.devicemanagement.onpremise.server.util.summaryserver.summary;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProbeUsersOPUtilImplTest {
    private final ProbeUsersOPUtilImpl util = new ProbeUsersOPUtilImpl();

    private int probesFor(Long loginId) throws Exception {
        SelectQuery q = new SelectQueryImpl(new Table("ProbeDetails"));
        q.addSelectColumn(new Column("ProbeDetails", "PROBE_ID"));
        // Comparator 8 is IN, so probes seeded by other tests can never change the count.
        q.setCriteria(new Criteria(new Column("ProbeDetails", "PROBE_ID"), List.of(501L, 502L), 8));
        util.probeUserCriteria(q, loginId);
        return SyMUtil.getPersistence().get(q).size("ProbeDetails");
    }

    @Test
    void probeUsers() throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            // Login 501 has role 501 with scope 1 and is mapped to probe 501. Login 502 has the
            // same role with scope 0. Login 503 has role 502, whose flag is TRUE, with scope 0.
            for (String sql : ("MERGE INTO ProbeDetails (PROBE_ID, PROBE_NAME) VALUES (501,'p501'),(502,'p502');"
                    + "MERGE INTO UMRole VALUES (501,'Tech501',FALSE),(502,'Admin502',TRUE);"
                    + "MERGE INTO UsersRoleMapping VALUES (501,501),(502,501),(503,502);"
                    + "MERGE INTO UserProbeScope VALUES (501,1),(502,0),(503,0);"
                    + "MERGE INTO UserProbeMapping VALUES (501,501)").split(";")) {
                s.execute(sql);
            }
        }
        assertTrue(util.getProbeScopeBasedUsers(1).contains(501L));
        // All three logins are returned for probe 501, because 501 is mapped to it and the other
        // two have scope 0.
        assertTrue(util.getLoginIdsForProbeId(501L).containsAll(List.of(501L, 502L, 503L)));
        List<Long> probe2 = util.getLoginIdsForProbeId(502L);
        // Login 501's scope 1 mapping ties it to probe 501 only, while the scope 0 login 502 still
        // appears for probe 502.
        assertTrue(probe2.contains(502L) && !probe2.contains(501L));
        // The count is 2, logins 501 and 502 in role Tech501. Login 503, in the flagged role
        // Admin502, is left out.
        assertEquals(2, util.getTechniciansCountForProbe(501L));
        assertEquals(1, probesFor(501L));
        // Login 501 sees one of the two probes and the scope 0 login 502 sees both.
        assertEquals(2, probesFor(502L));
    }
}
