/*
 * Each call to emsAPICommonJerseyControllers returns a new set holding the two controller classes.
 * Adding String to the first set succeeds and leaves the next call's result at size 2, which shows
 * the sets are neither shared nor immutable.
 */
package com.me.ems.server.summaryserver.common.jersey;

import com.me.ems.summaryserver.common.settings.controller.SettingsStatusController;
import com.me.ems.summaryserver.summary.probeadministration.api.v1.controller.ProbeController;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class SSEMSAPIJerseyControllerSupplierTest {
    @Test
    void newSetEachCall() {
        Set<Class<?>> first = SSEMSAPIJerseyControllerSupplier.emsAPICommonJerseyControllers();
        assertEquals(Set.of(SettingsStatusController.class, ProbeController.class), first);
        first.add(String.class);
        assertEquals(2, SSEMSAPIJerseyControllerSupplier.emsAPICommonJerseyControllers().size());
    }
}
