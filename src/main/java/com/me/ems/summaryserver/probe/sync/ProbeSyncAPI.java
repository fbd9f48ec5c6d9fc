/*
 * Reads the current login's user and domain names through DMUserHandler and returns them as a
 * two-entry map.
 */
package com.me.ems.summaryserver.probe.sync;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.HashMap;
import java.util.Map;

public class ProbeSyncAPI {

    /**
     * The calling user's {"userName", "domainName"}, by which a probe's API layer runs a queued
     * request as that user. The commit always asks for the current user (true).
     */
    public Map<String, String> getUserDomainDetails(boolean isCurrentUser) {
        // Both names are looked up by this one login ID, so they always describe the same login.
        Long loginId = DMUserHandler.getLoginId();
        Map<String, String> userDomainDetails = new HashMap<>();
        userDomainDetails.put("userName", DMUserHandler.getUserName(loginId));
        userDomainDetails.put("domainName", DMUserHandler.getDomainName(loginId));
        return userDomainDetails;
    }
}
