/*
 * Helpers for probe data migration. They list sync module metadata sorted by module order and a
 * module's summary-server table names sorted by sync order. They also resolve, and create if
 * absent, a per-module folder under a fixed migration root, optionally nested under a probe ID.
 * getMetaJSON uses that folder to load the module's meta.json.
 */
package com.me.ems.summaryserver.common.migration.utils;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.utils.JsonUtils;
import com.me.ems.summaryserver.common.sync.entity.SyncMeta;
import com.me.ems.summaryserver.common.sync.entity.SyncModuleMeta;
import com.me.ems.summaryserver.common.sync.storage.SyncMetaDataStorage;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class MigrationUtil {

    private static Logger logger = Logger.getLogger("ProbeSyncLogger");
    private static String sourceClass = "MigrationUtil";
    private static final String SERVER_HOME = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
    /**
     * Resolved once at class load, e.g. <server home>/webapps/DesktopCentral/probe_data_migration.
     */
    public static final String MIG_FOLDER = SERVER_HOME+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"probe_data_migration";

    /**
     * Sorting before collecting into a LinkedHashSet makes the set iterate in ascending module
     * order.
     */
    public static LinkedHashSet<SyncModuleMeta> getSyncModuleIds() throws Exception {
        Set<SyncModuleMeta> moduleMetaList = SyncMetaDataStorage.getAllModules();
        return moduleMetaList.stream()
                                .sorted(Comparator.comparingInt(SyncModuleMeta::getModuleOrder))
                                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Each name is looked up on its own, and the results are ordered as in getSyncModuleIds.
     */
    public static LinkedHashSet<SyncModuleMeta> getSyncModuleIdsForModules(List<String> moduleNameList) throws Exception {
        return moduleNameList.stream()
                                .map(SyncMetaDataStorage::getSyncMetaData)
                                .sorted(Comparator.comparingInt(SyncModuleMeta::getModuleOrder))
                                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * When two entries share a table name, the set keeps only the first in sync order.
     */
    public static LinkedHashSet<String> getSyncTablesSet(SyncModuleMeta syncModuleMeta) throws Exception {
        List<SyncMeta> syncMeta = syncModuleMeta.getSyncMeta();
        return syncMeta.stream()
                        .sorted(Comparator.comparingInt(SyncMeta::getSyncOrder))
                        .map(SyncMeta::getSsTableName)
                        .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * With probe ID 5 and module M the path is MIG_FOLDER/5/M/, and with a null probe ID it is
     * MIG_FOLDER/M/. Missing directories are created.
     */
    public static String getFolderPath(SyncModuleMeta syncModuleMeta, Long probeID) {
        String absolutePath = MIG_FOLDER+File.separator;
        if(probeID == null) {
            absolutePath = absolutePath+syncModuleMeta.getModuleName()+File.separator;
        } else {
            absolutePath = absolutePath+probeID+File.separator+syncModuleMeta.getModuleName()+File.separator;
        }
        if (absolutePath.startsWith(MIG_FOLDER)) {
            File file = new File(absolutePath);
            if(!file.exists()){
                file.mkdirs();
            }
        } else {
            // Callers receive an empty string for a path outside the migration root.
            absolutePath = "";
        }
        return absolutePath;
    }

    public static JSONObject getMetaJSON(SyncModuleMeta syncModuleMeta, Long probeID) {
        JSONObject jsonObject = new JSONObject();
        String methodName = "getMetaJSON";
        // A missing file or any exception while loading leaves the empty JSONObject as the result.
        try {
            File file = new File(getFolderPath(syncModuleMeta, probeID)+File.separator+"meta.json");
            if(file.exists()){
                jsonObject = JsonUtils.loadJsonFile(file);
            }
        } catch(Exception e) {
            SyMLogger.info(logger, sourceClass, methodName, "Exception while getting jsonobject ", e);
        }
        return jsonObject;
    }
}
