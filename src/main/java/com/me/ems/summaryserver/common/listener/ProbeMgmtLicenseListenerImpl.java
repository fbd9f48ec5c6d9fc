/*
 * Resets the objects held by ProbeMgmtFactoryProvider on every license change and logs the reset
 * at INFO level. The contents of the license event are never read.
 */
package com.me.ems.summaryserver.common.listener;

import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProbeMgmtLicenseListenerImpl implements LicenseListener {

    private static final Logger LOGGER = Logger.getLogger(ProbeMgmtLicenseListenerImpl.class.getName());

    @Override
    public void licenseChanged(LicenseEvent licenseEvent) {
        ProbeMgmtFactoryProvider.resetObjects();
        LOGGER.log(Level.INFO, "Objects of ProbeMgmtFactoryProvider were reset");
    }

}
