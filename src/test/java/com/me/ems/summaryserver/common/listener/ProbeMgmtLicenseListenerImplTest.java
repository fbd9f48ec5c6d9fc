/*
 * The factory provider hands back the same probe details object on repeated calls. A
 * licenseChanged event passed through the listener drops the cached objects, so the next calls
 * build new details and sync objects.
 */
package com.me.ems.summaryserver.common.listener;

import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.ems.summaryserver.factory.ProbeMgmtFactoryProvider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProbeMgmtLicenseListenerImplTest {
    @Test
    void licenceChangeResetsObjects() {
        Object details = ProbeMgmtFactoryProvider.getProbeDetailsAPI();
        Object sync = ProbeMgmtFactoryProvider.getProbeSyncAPI();
        assertSame(details, ProbeMgmtFactoryProvider.getProbeDetailsAPI());
        new ProbeMgmtLicenseListenerImpl().licenseChanged(new LicenseEvent());
        assertNotSame(details, ProbeMgmtFactoryProvider.getProbeDetailsAPI());
        assertNotSame(sync, ProbeMgmtFactoryProvider.getProbeSyncAPI());
    }
}
