package com.me.devicemanagement.framework.server.summaryserver.util;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;

import java.util.List;

/**
 * Users of a summary server as the probes see them: who may manage which probe.
 */
public interface ProbeUsersHandlerUtil {
    /** Login ids of the users whose probe scope is the given one (0 all probes, 1 given probes). */
    List<Long> getProbeScopeBasedUsers(int probeScope) throws DataAccessException;

    /** How many of the users who may manage the probe are not admins. */
    int getTechniciansCountForProbe(Long probeId);

    /** Login ids of the users who may manage the probe. */
    List<Long> getLoginIdsForProbeId(Long probeId);

    /** Narrows a query over ProbeDetails to the probes the login may manage. */
    void probeUserCriteria(SelectQuery selectQuery, Long loginId);
}
