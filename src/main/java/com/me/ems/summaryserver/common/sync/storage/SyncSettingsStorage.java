/*
 * Loads a sync module's settings from the SSSyncModuleSettings table and keeps them in the org
 * cache, keyed by module id. getSettingsByModuleID reads the cache first and calls
 * refreshSyncSettings only on a miss. The refresh queries the database through fetchSyncSettings
 * and stores the result, and the lookup then reads the cache again.
 */
package com.me.ems.summaryserver.common.sync.storage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.ems.summaryserver.common.cache.CacheAccessUtil;
import com.me.ems.summaryserver.common.sync.entity.SyncSettings;

import java.sql.Connection;
import java.sql.SQLException;

public class SyncSettingsStorage {

    /**
     * Prefix of the cache key; module 5 is stored as "SYNC_SETTINGS_5".
     */
    private static final String SYNC_SETTINGS = "SYNC_SETTINGS";

    public static SyncSettings refreshSyncSettings(long moduleID) throws SQLException, QueryConstructionException {
        SyncSettings syncSettings = fetchSyncSettings(moduleID);
        CacheAccessUtil<SyncSettings> syncSettingCache = new CacheAccessUtil<>();
        // The fetched value is stored even when it is null because no row matched.
        syncSettingCache.putOrgCache(SYNC_SETTINGS + "_" + moduleID, syncSettings);
        return syncSettings;
    }

    public static SyncSettings fetchSyncSettings(long moduleID) throws SQLException, QueryConstructionException {
        // Each fetch opens its own connection, and try-with-resources closes it on return or on an
        // exception.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SSSyncModuleSettings"));
            Column columns = new Column("SSSyncModuleSettings", "*");
            selectQuery.addSelectColumn(columns);
            Column moduleIDColumn = new Column("SSSyncModuleSettings", "SYNC_MODULE_ID");
            // comparator 0: equality match on the module id
            Criteria moduleIDCriteria = new Criteria(moduleIDColumn, moduleID, 0);
            selectQuery.setCriteria(moduleIDCriteria);
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            SyncSettings syncSettings = null;
            // Each row overwrites the previous one, so the last row wins, and the result stays
            // null when no row matches.
            while(dataSet.next()){
                // These casts unbox the column values, so a NULL in the table fails here.
                int syncPeriod = (int) dataSet.getValue("SYNC_PERIOD");
                int batchSelectionLimit = (int) dataSet.getValue("BATCH_SELECTION_LIMIT");
                int recordLimit = (int) dataSet.getValue("RECORD_LIMIT");
                boolean isEnabled = (boolean) dataSet.getValue("IS_ENABLED");
                syncSettings = new SyncSettings()
                        .setSyncPeriod(syncPeriod)
                        .setEnabled(isEnabled)
                        .setBatchSelectionLimit(batchSelectionLimit)
                        .setRecordLimit(recordLimit);
            }
            return syncSettings;
        }
    }

    public static SyncSettings getSettingsByModuleID(long moduleID) {
        try {
            final CacheAccessUtil<SyncSettings> syncSettingCache = new CacheAccessUtil<>();
            SyncSettings syncSettings = syncSettingCache.getOrgCache(SYNC_SETTINGS + "_" + moduleID, SyncSettings.class);
            if (syncSettings == null) {
                // The refreshed value is discarded, so the result below always comes from the
                // cache.
                refreshSyncSettings(moduleID);
            }
            return syncSettingCache.getOrgCache(SYNC_SETTINGS + "_" + moduleID, SyncSettings.class);
        } catch (Exception e) {
            // Any cache or database failure, checked or not, reaches the caller as an unchecked
            // exception.
            throw new RuntimeException("Module Sync Setting is not parseable " + e);
        }
    }

}
