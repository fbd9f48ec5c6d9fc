/*
 * Keeps one lazily created instance of each of four probe-management classes in static fields.
 * Every getter and resetObjects synchronize on the class. So two threads making a first call at
 * once still get a single instance, and a reset cannot interleave with creation. After
 * resetObjects, the next call to a getter builds a fresh instance, while callers that kept an old
 * reference go on using it.
 */
package com.me.ems.summaryserver.factory;

import com.me.ems.summaryserver.common.probeadministration.ProbeDetailsAPI;
import com.me.ems.summaryserver.probe.sync.ProbeSyncAPI;
import com.me.ems.summaryserver.probe.sync.PushToSummaryInitializer;
import com.me.ems.summaryserver.summary.probedistribution.ProbeDistributionInitializer;

/**
 * Gives the probe-management objects, each created on its first call and kept until
 * resetObjects().
 */
public class ProbeMgmtFactoryProvider {

    private static ProbeDetailsAPI probeDetailsAPI;
    private static ProbeDistributionInitializer probeDistributionInitializer;
    private static ProbeSyncAPI probeSyncAPI;
    private static PushToSummaryInitializer pushToSummaryInitializer;

    public static synchronized ProbeDetailsAPI getProbeDetailsAPI() {
        // Null means the object was never created or was cleared by resetObjects. The check and
        // the assignment both run under the class lock.
        if (probeDetailsAPI == null) {
            probeDetailsAPI = new ProbeDetailsAPI();
        }
        return probeDetailsAPI;
    }

    public static synchronized ProbeDistributionInitializer getProbeDistributionInitializer() {
        if (probeDistributionInitializer == null) {
            probeDistributionInitializer = new ProbeDistributionInitializer();
        }
        return probeDistributionInitializer;
    }

    public static synchronized ProbeSyncAPI getProbeSyncAPI() {
        if (probeSyncAPI == null) {
            probeSyncAPI = new ProbeSyncAPI();
        }
        return probeSyncAPI;
    }

    public static synchronized PushToSummaryInitializer getPushToSummaryInitializer() {
        if (pushToSummaryInitializer == null) {
            pushToSummaryInitializer = new PushToSummaryInitializer();
        }
        return pushToSummaryInitializer;
    }

    /**
     * Clears all four references at once. Nothing else is released, so an old instance lives on
     * for as long as something still refers to it.
     */
    public static synchronized void resetObjects() {
        probeDetailsAPI = null;
        probeDistributionInitializer = null;
        probeSyncAPI = null;
        pushToSummaryInitializer = null;
    }
}
