/*
 * Implements ProbeUsersHandlerUtil by passing each call, with its arguments unchanged, to a static
 * method of ProbeScopeUsersUtil or ProbeUsersUtil and returning that method's result. Code that
 * holds only the interface can therefore reach those helpers. The class has no fields, so every
 * instance behaves the same.
 */
package com.me.devicemanagement.onpremise.server.util.summaryserver.summary;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.authentication.summaryserver.summary.ProbeScopeUsersUtil;
import com.me.devicemanagement.framework.server.authentication.summaryserver.summary.ProbeUsersUtil;
import com.me.devicemanagement.framework.server.summaryserver.util.ProbeUsersHandlerUtil;

import java.util.List;

public class ProbeUsersOPUtilImpl implements ProbeUsersHandlerUtil {
    @Override
    public List<Long> getProbeScopeBasedUsers(int probeScope) throws DataAccessException {
        return ProbeScopeUsersUtil.getProbeScopeBasedUsers(probeScope);
    }

    @Override
    public int getTechniciansCountForProbe(Long probeId) {
        return ProbeUsersUtil.getTechniciansCountForProbe(probeId);
    }

    @Override
    public List<Long> getLoginIdsForProbeId(Long probeId) {
        return ProbeUsersUtil.getLoginIdsForProbeId(probeId);
    }

    @Override
    public void probeUserCriteria(SelectQuery selectQuery, Long loginId) {
        ProbeUsersUtil.probeUserCriteria(selectQuery, loginId);
    }
}
