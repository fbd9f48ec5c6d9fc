package com.me.ems.onpremise.uac.factory;

import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.uac.api.v1.model.UserDetails;

/**
 * Stand-in for the platform's user account validator: the checks run on a user being added or
 * changed.
 */
public interface UserAccountValidator {
    void validateAddition(UserDetails userDetails) throws APIException;

    void validateUpdate(UserDetails userDetails) throws APIException;
}
