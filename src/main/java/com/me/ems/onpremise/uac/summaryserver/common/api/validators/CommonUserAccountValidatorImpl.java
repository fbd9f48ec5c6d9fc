/*
 * Validates user details before a user account is added or changed, throwing an APIException with
 * a UAC code at the first rule broken. validateAddition and validateUpdate are the
 * UserAccountValidator checks. The probe scope checks compare the scope with the
 * ProbeScopeUsersUtil constants and, for given probes, check the listed probe ids against
 * ProbeDetails. None of these methods calls another, so each check runs only when it is invoked.
 */
package com.me.ems.onpremise.uac.summaryserver.common.api.validators;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.authentication.summaryserver.summary.ProbeScopeUsersUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.model.UserDetails;
import com.me.ems.onpremise.uac.factory.UserAccountValidator;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks on a user added or changed that summary and probe servers share, and the probe scope
 * checks (scope 0: all probes, 1: the given probes) that the summary server adds on top.
 */
public class CommonUserAccountValidatorImpl implements UserAccountValidator {
    private static final Logger LOGGER = Logger.getLogger(CommonUserAccountValidatorImpl.class.getName());

    @Override
    public void validateAddition(final UserDetails ud) throws APIException {
        // The checks run in order, so a request missing both the user name and the email is
        // reported as UAC101 only.
        if (isEmpty(ud.getUserName())) {
            throw new APIException("UAC101", "User name is required");
        }
        if (isEmpty(ud.getRoleName())) {
            throw new APIException("UAC102", "Role is required");
        }
        if (isEmpty(ud.getEmailId())) {
            throw new APIException("UAC103", "Email id is required");
        }
        // Uniqueness is checked per domain, so the same user name may exist in another domain.
        if (DMUserHandler.isUserAccountAvailable(ud.getUserName(), ud.getDomainName())) {
            throw new APIException("UAC104", "User name already exists in this domain");
        }
    }

    @Override
    public void validateUpdate(final UserDetails ud) throws APIException {
        // A login id with no user name is taken to mean the user does not exist.
        if (DMUserHandler.getUserName(ud.getLoginId()) == null) {
            throw new APIException("UAC105", "User does not exist");
        }
    }

    public void validateRoleSpecificScope(final UserDetails ud) throws APIException {
        // Integer.valueOf(...).equals keeps a null scope from unboxing, so a null scope passes
        // this check.
        if (DMUserHandler.getAdminRoles().contains(ud.getRoleName()) && Integer.valueOf(ProbeScopeUsersUtil.GIVEN_PROBES).equals(ud.getProbeScope())) {
            throw new APIException("UAC106", "An admin role cannot be limited to given probes");
        }
    }

    public void validateSummaryProbeScope(final UserDetails ud) throws APIException {
        Integer scope = ud.getProbeScope();
        // The null test comes first because the comparisons after it unbox the Integer. A scope of
        // 2 or -1 is rejected.
        if (scope == null || (scope != ProbeScopeUsersUtil.ALL_PROBES && scope != ProbeScopeUsersUtil.GIVEN_PROBES)) {
            throw new APIException("UAC107", "Probe scope must be all probes or given probes");
        }
        if (scope == ProbeScopeUsersUtil.GIVEN_PROBES) {
            if (ud.getProbeIds() == null || ud.getProbeIds().isEmpty()) {
                throw new APIException("UAC108", "Give at least one probe");
            }
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ProbeDetails"));
            selectQuery.addSelectColumn(new Column("ProbeDetails", "PROBE_ID"));
            selectQuery.setCriteria(new Criteria(new Column("ProbeDetails", "PROBE_ID"), ud.getProbeIds(), 8));
            try {
                // The requested ids are deduplicated before being compared with the rows found.
                // Ids 5, 5 and 7 pass when probes 5 and 7 both exist, while 5 and 9 fail if 9 is
                // not in ProbeDetails.
                if (SyMUtil.getPersistence().get(selectQuery).size("ProbeDetails") != new HashSet<>(ud.getProbeIds()).size()) {
                    throw new APIException("UAC109", "Unknown probe given");
                }
            } catch (DataAccessException e) {
                LOGGER.log(Level.SEVERE, "Unable to read the probes", e);
                throw new APIException("GENERIC0005", "Internal error");
            }
        }
    }

    public void validateScopeOfSDPUser(final UserDetails ud) throws APIException {
        // For a help desk user a null scope is rejected too, since only an explicit ALL_PROBES
        // passes.
        if (ud.isSdpUser() && !Integer.valueOf(ProbeScopeUsersUtil.ALL_PROBES).equals(ud.getProbeScope())) {
            throw new APIException("UAC110", "A help desk user must keep the all probes scope");
        }
    }

    private static boolean isEmpty(String value) {
        // Text made only of spaces counts as empty.
        return value == null || value.trim().isEmpty();
    }
}
