/*
 * Builds predicates that match a SyncMeta by its probe or SS table name, ignoring case, for
 * filtering collections of sync metadata.
 */
package com.me.ems.summaryserver.common.sync;

import com.me.ems.summaryserver.common.sync.entity.SyncMeta;

import java.util.function.Predicate;

public class SyncFilters {

    public static Predicate<SyncMeta> filterProbeTable(String probeTableName)
    {
        // A null probe table name on the SyncMeta makes this predicate throw when tested.
        return sm -> sm.getProbeTableName().equalsIgnoreCase(probeTableName);
    }

    public static Predicate<SyncMeta> filterSSTable(String ssTableName)
    {
        return sm -> sm.getSsTableName().equalsIgnoreCase(ssTableName);
    }
}
