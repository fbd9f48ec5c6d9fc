/*
 * Supplies the Jersey controller classes for the summary server's common EMS API through a static
 * method on a class that cannot be instantiated.
 */
package com.me.ems.server.summaryserver.common.jersey;

import com.me.ems.summaryserver.common.settings.controller.SettingsStatusController;
import com.me.ems.summaryserver.summary.probeadministration.api.v1.controller.ProbeController;

import java.util.HashSet;
import java.util.Set;

public class SSEMSAPIJerseyControllerSupplier {

    private SSEMSAPIJerseyControllerSupplier() {
    }

    public static Set<Class<?>> emsAPICommonJerseyControllers() {
        // The 10 is only the initial capacity; the set holds the two controllers added below.
        final Set<Class<?>> jerseyAPIList = new HashSet<>(10);
        jerseyAPIList.add(SettingsStatusController.class);
        jerseyAPIList.add(ProbeController.class);
        return jerseyAPIList;
    }

}
