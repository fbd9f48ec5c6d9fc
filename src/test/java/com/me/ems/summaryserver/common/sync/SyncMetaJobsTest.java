/*
 * setUp writes a summary, non-cloud server config under server.home/conf before any test, along
 * with product code PC401, a module list and a table list. The tests read these back through
 * MigrationUtil, SyncSettingsStorage and CacheAccessUtil. Module filtering and ordering decide
 * which module moduleA() returns, and that module's id, 401, is the one the settings test seeds.
 */
package com.me.ems.summaryserver.common.sync;

import com.adventnet.db.api.RelationalAPI;
import com.me.ems.summaryserver.common.cache.CacheAccessUtil;
import com.me.ems.summaryserver.common.migration.utils.MigrationUtil;
import com.me.ems.summaryserver.common.sync.entity.SyncModuleMeta;
import com.me.ems.summaryserver.common.sync.entity.SyncSettings;
import com.me.ems.summaryserver.common.sync.storage.SyncSettingsStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class SyncMetaJobsTest {

    /**
     * The server.home system property must be set, or Path.of gets a null and class initialisation
     * fails.
     */
    static final Path CONF = Path.of(System.getProperty("server.home"), "conf");

    static void write(String name, String text) throws Exception {
        Files.createDirectories(CONF.resolve(name).getParent());
        // Single quotes become double quotes, so JSON can be written inline in Java without
        // escaping. Any text containing an apostrophe would be changed too.
        Files.writeString(CONF.resolve(name), text.replace('\'', '"'));
    }

    static String module(String name, int order, String properties) {
        // The module id is 400 plus the order, so Mod400A at order 1 gets 401. Every module points
        // at the same tables file, and properties must begin with a comma to follow moduleMeta.
        return "{'moduleMeta':{'syncModuleId':" + (400 + order) + ",'syncModuleName':'" + name + "','syncModuleOrder':" + order
                + ",'syncSchedulerName':'s','deletionAuditTable':'d','syncUrlPath':'u','probeSyncApiImplClass':'c','queueName':'q',"
                + "'metaDataFilePath':'sync400/tables.json'}" + properties + "}";
    }

    static String table(String name, int order) {
        // SYNC_META_ID and SYNC_ORDER both take the order, so order alone decides a table's
        // position.
        return "{'syncMeta':{'SYNC_META_ID':" + order + ",'SS_TABLE_NAME':'" + name + "','PROBE_TABLE_NAME':'" + name
                + "','QUERY_ID':'q','SS_TABLE_PK_COLUMN':'ID','PROBE_TABLE_PK_COLUMN':'ID','PROBE_TABLE_SORT_COLUMN':'ID',"
                + "'TIME_FIELD':'T','SYNC_ORDER':" + order + "}}";
    }

    @BeforeAll
    static void setUp() throws Exception {
        write("server_properties.conf", "server_type=summary\nis_cloud=false\n");
        write("product.conf", "productcode=PC401\nsummary_server_sync_meta=sync400/modules.json\n");
        // Mod400B comes first but has order 2 and no properties. Mod400A's Summary matches
        // server_type=summary despite the case difference. Cloud400 is excluded by environment,
        // Code400 by product code and Probe400 by server type.
        write("sync400/modules.json", "{'data':[" + module("Mod400B", 2, "")
                + "," + module("Mod400A", 1, ",'properties':{'DM_ENVIRONMENT':'ONPREMISE','DM_PRODUCT_CODES':'PC400,PC401','EMS_SERVER_TYPE':'Summary'}")
                + "," + module("Cloud400", 3, ",'properties':{'DM_ENVIRONMENT':'CLOUD'}")
                + "," + module("Code400", 4, ",'properties':{'DM_PRODUCT_CODES':'ZZ9'}")
                + "," + module("Probe400", 5, ",'properties':{'EMS_SERVER_TYPE':'probe'}") + "]}");
        // T400A appears twice, at orders 1 and 4. The expected result keeps it once, first, with
        // the rest sorted by order: A, B, C.
        write("sync400/tables.json", "{'data':[" + table("T400C", 3) + "," + table("T400A", 1) + ","
                + table("T400B", 2) + "," + table("T400A", 4) + "]}");
    }

    static SyncModuleMeta moduleA() throws Exception {
        // Returns Mod400A, since modules come back sorted by order and only Mod400A and Mod400B
        // survive the filters.
        return MigrationUtil.getSyncModuleIds().iterator().next();
    }

    @Test
    void modulesInOrderForThisServerOnly() throws Exception {
        List<String> names = MigrationUtil.getSyncModuleIds().stream().map(SyncModuleMeta::getModuleName).collect(Collectors.toList());
        assertEquals(List.of("Mod400A", "Mod400B"), names);
    }

    @Test
    void tablesInSyncOrderOnce() throws Exception {
        // List.copyOf keeps the set's iteration order, so the set itself must hold tables in sync
        // order.
        assertEquals(List.of("T400A", "T400B", "T400C"), List.copyOf(MigrationUtil.getSyncTablesSet(moduleA())));
    }

    @Test
    void migrationFolderAndMeta() throws Exception {
        String folder = MigrationUtil.getFolderPath(moduleA(), 5L);
        // The path is MIG_FOLDER, then the id, then the module name, and it ends with a separator.
        assertEquals(MigrationUtil.MIG_FOLDER + File.separator + "5" + File.separator + "Mod400A" + File.separator, folder);
        Path meta = Path.of(folder, "meta.json");
        // Removing a file left by an earlier run shows that a missing meta file gives an empty
        // JSON object rather than an error.
        Files.deleteIfExists(meta);
        assertTrue(MigrationUtil.getMetaJSON(moduleA(), 5L).isEmpty());
        Files.writeString(meta, "{\"lastSyncTime\": 1700000000000}");
        assertEquals(1700000000000L, MigrationUtil.getMetaJSON(moduleA(), 5L).getLong("lastSyncTime"));
    }

    static void sql(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1.
                statement.setObject(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    @Test
    void settingsFromTableThenCache() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // Rows for 401 and 499 from earlier runs are cleared so the first read comes from the
            // inserted row and 499 stays missing.
            sql(connection, "DELETE FROM SSSyncModuleSettings WHERE SYNC_MODULE_ID IN (?, ?)", 401, 499);
            // The columns are module id, sync period, batch selection limit, record limit and
            // enabled flag, matching the assertion below.
            sql(connection, "INSERT INTO SSSyncModuleSettings VALUES (?, ?, ?, ?, ?)", 401, 15, 100, 500, true);
            SyncSettings settings = SyncSettingsStorage.getSettingsByModuleID(401);
            assertEquals(List.of(15, 100, 500, true), List.of(settings.getSyncPeriod(), settings.getBatchSelectionLimit(),
                    settings.getRecordLimit(), settings.isEnabled()));
            sql(connection, "UPDATE SSSyncModuleSettings SET SYNC_PERIOD = ? WHERE SYNC_MODULE_ID = ?", 99, 401);
            // The table now says 99, but 15 comes back, so the first read was cached and later
            // reads do not consult the table.
            assertEquals(15, SyncSettingsStorage.getSettingsByModuleID(401).getSyncPeriod());
            assertNull(SyncSettingsStorage.getSettingsByModuleID(499));
        }
    }

    @Test
    void summaryZoneIsNotOrgZone() throws Exception {
        CacheAccessUtil<SyncSettings> cache = new CacheAccessUtil<>();
        // setRecordLimit returns the settings object itself, which lets it be passed inline.
        cache.putSummaryCache("K400", new SyncSettings().setRecordLimit(7));
        assertEquals(7, cache.getSummaryCache("K400", SyncSettings.class).getRecordLimit());
        // The same key stored in the summary zone is not found in the org zone.
        assertNull(cache.getOrgCache("K400", SyncSettings.class));
    }
}
