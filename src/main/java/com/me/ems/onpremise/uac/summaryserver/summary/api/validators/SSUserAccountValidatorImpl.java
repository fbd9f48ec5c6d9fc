/*
 * Validates user details for account addition and update on the summary server. Both paths first
 * run the parent's common checks, then role-specific scope and summary probe scope checks.
 */
package com.me.ems.onpremise.uac.summaryserver.summary.api.validators;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.model.UserDetails;
import com.me.ems.onpremise.uac.factory.UserAccountValidator;
import com.me.ems.onpremise.uac.summaryserver.common.api.validators.CommonUserAccountValidatorImpl;

public class SSUserAccountValidatorImpl extends CommonUserAccountValidatorImpl implements UserAccountValidator {

    @Override
    public void validateAddition(final UserDetails ud) throws APIException {
        super.validateAddition(ud);
        validateRoleSpecificScope(ud);
        validateSummaryProbeScope(ud);
        // The SDP user scope check runs only on addition; validateUpdate skips it.
        validateScopeOfSDPUser(ud);
    }

    @Override
    public void validateUpdate(final UserDetails ud) throws APIException {
        super.validateUpdate(ud);
        validateRoleSpecificScope(ud);
        validateSummaryProbeScope(ud);
    }

}
