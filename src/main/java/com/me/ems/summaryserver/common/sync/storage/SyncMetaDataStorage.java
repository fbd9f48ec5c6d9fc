/*
 * Builds the module list afresh on every call and caches nothing. For each entry of the module
 * meta file it takes the moduleMeta object, reads the path that object names, and loads that
 * module's tables from the table meta file there. Entries whose moduleMeta or syncMeta object
 * comes back empty are skipped. getSyncMetaData therefore re-reads every meta file on each lookup.
 */
package com.me.ems.summaryserver.common.sync.storage;

import com.me.ems.summaryserver.common.sync.entity.SyncMeta;
import com.me.ems.summaryserver.common.sync.entity.SyncModuleMeta;
import com.me.ems.summaryserver.common.sync.utils.SyncMetaDataUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The sync modules of this server, read from the meta files. Each element of a module meta file's
 * "data" is {"moduleMeta": {...}, "properties": {...}}, each of a table meta file's
 * {"syncMeta": {...}, "properties": {...}}; "properties" is optional.
 */
public class SyncMetaDataStorage {

    private static final String MODULE_META = "moduleMeta";
    private static final String SYNC_META = "syncMeta";

    public static Set<SyncModuleMeta> getAllModules() {
        // LinkedHashSet keeps the file's order. SyncModuleMeta does not override equals, so no two
        // modules are merged as duplicates.
        Set<SyncModuleMeta> modules = new LinkedHashSet<>();
        for (Object entry : SyncMetaDataUtil.getSyncModuleMetaJson()) {
            JSONObject moduleJson = SyncMetaDataUtil.getSSSyncMetaFromJSON(entry, MODULE_META);
            if (!moduleJson.isEmpty()) {
                // Each module JSON must carry its table meta file path. org.json's getString
                // throws if the key is missing, and that aborts the whole listing.
                String metaDataFilePath = moduleJson.getString(SyncMetaDataUtil.META_DATA_FILE_PATH);
                modules.add(SyncMetaDataUtil.getSyncModuleMetaFromJSON(moduleJson).setSyncMeta(getTables(metaDataFilePath)));
            }
        }
        return modules;
    }

    public static SyncModuleMeta getSyncMetaData(String moduleName) {
        // Returns the first module whose name equals the argument, or null when none matches.
        return getAllModules().stream().filter(module -> module.getModuleName().equals(moduleName))
                .findFirst().orElse(null);
    }

    private static List<SyncMeta> getTables(String metaDataFilePath) {
        List<SyncMeta> tables = new ArrayList<>();
        for (Object entry : SyncMetaDataUtil.getSyncMetaFromJson(metaDataFilePath)) {
            JSONObject tableJson = SyncMetaDataUtil.getSSSyncMetaFromJSON(entry, SYNC_META);
            // A table entry without a usable syncMeta object is dropped, and its module still
            // loads with the rest of its tables.
            if (!tableJson.isEmpty()) {
                tables.add(SyncMetaDataUtil.getSyncMetaFromJSON(tableJson));
            }
        }
        return tables;
    }
}
