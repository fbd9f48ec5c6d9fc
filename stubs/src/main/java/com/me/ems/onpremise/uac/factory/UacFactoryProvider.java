package com.me.ems.onpremise.uac.factory;

import com.me.ems.onpremise.uac.api.v1.service.factory.UserAccountService;

/**
 * Stand-in for the platform's user-account factory: gives the user account service.
 */
public class UacFactoryProvider {
    public static UserAccountService getUserAccountServiceObject() {
        return new UserAccountService();
    }
}
