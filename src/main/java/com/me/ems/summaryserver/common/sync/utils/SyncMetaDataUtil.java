/*
 * Loads summary-server sync configuration from JSON files under the server home's conf folder and
 * converts single entries into SyncModuleMeta, SyncMeta and ConflictResolutionMeta objects. Each
 * of the three public loaders resolves a relative path, reads the file and returns its "data"
 * array. Each falls back to an empty array when the file is missing, unreadable or lacks that key.
 * getSSSyncMetaFromJSON takes one named object out of an entry and keeps it only when the entry's
 * optional "properties" match the running server's environment, product code and server type. The
 * converters read required keys with get accessors, which throw on a missing key, and read
 * optional keys with opt accessors and defaults.
 */
package com.me.ems.summaryserver.common.sync.utils;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.EMSServerUtil;
import com.me.devicemanagement.framework.utils.JsonUtils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.ems.summaryserver.common.sync.entity.ConflictResolutionMeta;
import com.me.ems.summaryserver.common.sync.entity.SyncMeta;
import com.me.ems.summaryserver.common.sync.entity.SyncModuleMeta;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncMetaDataUtil {

    private static final Logger LOGGER = Logger.getLogger("SummaryServerMetaLogger");
    private static final String CONF_FOLDER = "conf";
    /**
     * Key looked up in ProductUrlLoader to find the module meta file path, relative to the conf
     * folder.
     */
    private static final String SUMMARY_SERVER_SYNC_META_KEY = "summary_server_sync_meta";

    private static final String JSON_DATA_KEY = "data";
    private static final String JSON_PROPERTIES_KEY = "properties";

    private static final String DM_ENVIRONMENT = "DM_ENVIRONMENT";
    private static final String EMS_SERVER_TYPE = "EMS_SERVER_TYPE";
    private static final String DM_PRODUCT_CODES = "DM_PRODUCT_CODES";
    private static final String PRODUCT_CODE = "productcode";

    private static final String CLOUD = "CLOUD";
    private static final String ON_PREMISE = "ONPREMISE";


    /**
     * Key names read from each module entry by getSyncModuleMetaFromJSON.
     */
    public static final String SYNC_MODULE_ID = "syncModuleId";
    public static final String SYNC_MODULE_NAME = "syncModuleName";
    public static final String SYNC_MODULE_ORDER = "syncModuleOrder";
    public static final String SYNC_SCHEDULER_NAME = "syncSchedulerName";
    public static final String DELETION_AUDIT_TABLE = "deletionAuditTable";
    public static final String SYNC_URL_PATH = "syncUrlPath";
    public static final String QUEUE_NAME = "queueName";
    public static final String PROBE_SYNC_API_IMPL_CLASS = "probeSyncApiImplClass";
    public static final String META_DATA_FILE_PATH = "metaDataFilePath";
    public static final String CONFLICT_RESOLUTION_META_FILE_PATH = "conflictResolutionMetaFilePath";


    /**
     * The file location is not fixed here but read from product configuration, then resolved under
     * <serverHome>/conf by getSyncMetaFromFile.
     */
    public static JSONArray getSyncModuleMetaJson() {
        String syncModuleMetaPath = ProductUrlLoader.getInstance().getValue(SUMMARY_SERVER_SYNC_META_KEY);
        return getSyncMetaFromFile(syncModuleMetaPath, "Sync Module Meta Data");
    }

    /**
     * The path is relative to the conf folder. A missing or malformed file yields an empty array,
     * not an exception.
     */
    public static JSONArray getSyncMetaFromJson(String metaDataJsonPath) {
        return getSyncMetaFromFile(metaDataJsonPath, "Sync Meta Data");
    }

    public static JSONArray getConflictResolutionMetaFromJson(String conflictResolutionMetaPath) {
        return getSyncMetaFromFile(conflictResolutionMetaPath, "Conflict Resolution Meta Data");
    }

    /**
     * Every field is required: a missing key makes org.json throw JSONException, so one incomplete
     * module entry fails the whole conversion rather than producing a partly filled object.
     */
    public static SyncModuleMeta getSyncModuleMetaFromJSON(JSONObject moduleMetaJson) {
        SyncModuleMeta syncModuleMeta = new SyncModuleMeta();
        long moduleID = moduleMetaJson.getLong(SYNC_MODULE_ID);
        String moduleName = moduleMetaJson.getString(SYNC_MODULE_NAME);
        int moduleOrder = moduleMetaJson.getInt(SYNC_MODULE_ORDER);
        String syncSchedulerName = moduleMetaJson.getString(SYNC_SCHEDULER_NAME);
        String deletionAuditTable = moduleMetaJson.getString(DELETION_AUDIT_TABLE);
        String syncURLPath = moduleMetaJson.getString(SYNC_URL_PATH);
        String probeSyncAPIImplClass = moduleMetaJson.getString(PROBE_SYNC_API_IMPL_CLASS);
        String queueName = moduleMetaJson.getString(QUEUE_NAME);
        return syncModuleMeta.setModuleID(moduleID).setModuleName(moduleName)
                .setModuleOrder(moduleOrder).setSchedulerName(syncSchedulerName)
                .setDeletionAuditTable(deletionAuditTable)
                .setUrlPath(syncURLPath).setQueueName(queueName).setProbeSyncAPIImplClass(probeSyncAPIImplClass);
    }

    /**
     * SYNC_META_ID, the table, column, query and time fields and SYNC_ORDER are required.
     * IS_CONFLICT_DATA defaults to false, while ADDED_TIME_FIELD and both dependency keys default
     * to null.
     */
    public static SyncMeta getSyncMetaFromJSON(JSONObject syncMetaJson) {
        SyncMeta syncMeta = new SyncMeta();
        long metaID = syncMetaJson.getLong("SYNC_META_ID");
        String ssTableName = syncMetaJson.getString("SS_TABLE_NAME");
        String probeTable = syncMetaJson.getString("PROBE_TABLE_NAME");
        String cvName = syncMetaJson.getString("QUERY_ID");
        String ssTablePKColumn = syncMetaJson.getString("SS_TABLE_PK_COLUMN");
        String probeTablePKColumn = syncMetaJson.getString("PROBE_TABLE_PK_COLUMN");
        String probeTableSortColumn = syncMetaJson.getString("PROBE_TABLE_SORT_COLUMN");
        String timeField = syncMetaJson.getString("TIME_FIELD");
        boolean isConflictData = syncMetaJson.optBoolean("IS_CONFLICT_DATA", false);
        int syncOrder = syncMetaJson.getInt("SYNC_ORDER");
        String addedTimeField = syncMetaJson.optString("ADDED_TIME_FIELD", null);
        String dependentTables = syncMetaJson.optString("DEPENDENT_TABLE", null);
        String dependentModules = syncMetaJson.optString("DEPENDENT_MODULE", null);
        // Dependencies are given as '*'-separated lists
        List<String> dependentTablesList = dependentTables != null ? Arrays.asList(dependentTables.split("\\*")) : null;
        List<String> dependentModulesList = dependentModules != null ? Arrays.asList(dependentModules.split("\\*")) : null;

        return syncMeta.setMetaID(metaID).setSsTableName(ssTableName).setProbeTableName(probeTable)
                .setCvName(cvName)
                .setSsTablePKColumn(ssTablePKColumn).setProbeTablePKColumn(probeTablePKColumn)
                .setProbeTableSortColumn(probeTableSortColumn)
                .setTimeField(timeField).setAddedTimeField(addedTimeField).setConflictData(isConflictData)
                .setSyncOrder(syncOrder).setDependentTables(dependentTablesList)
                .setDependentModules(dependentModulesList);
    }

    /**
     * IS_UNIQUE_DATA_REQUIRED defaults to true, unlike the other flags. optString without a
     * default returns "" for a missing UNIQUE_FIELDS, so that field is never null.
     */
    public static ConflictResolutionMeta getConflictResolutionMetaFromJSON(JSONObject conflictResolutionMetaJson) {
        ConflictResolutionMeta conflictResolutionMeta = new ConflictResolutionMeta();
        String ssTableName = conflictResolutionMetaJson.getString("SS_TABLE_NAME");
        String ssFieldName = conflictResolutionMetaJson.getString("SS_FIELD_NAME");
        String ssResolutionKeyField = conflictResolutionMetaJson.getString("SS_RESOLUTION_KEY_FIELD");
        String ssResolutionValueField = conflictResolutionMetaJson.getString("SS_RESOLUTION_VALUE_FIELD");
        boolean isUniqueDataRequired = conflictResolutionMetaJson.optBoolean("IS_UNIQUE_DATA_REQUIRED", true);
        boolean createMapping = conflictResolutionMetaJson.optBoolean("CREATE_MAPPING", false);
        long moduleId = conflictResolutionMetaJson.getLong("MODULE_ID");
        String uniqueFields = conflictResolutionMetaJson.optString("UNIQUE_FIELDS");

        return conflictResolutionMeta.setSsTableName(ssTableName).setSsFieldName(ssFieldName)
                .setSsResolutionKeyField(ssResolutionKeyField).setSsResolutionValueField(ssResolutionValueField)
                .setIsUniqueDataRequired(isUniqueDataRequired).setCreateMapping(createMapping).setModuleId(moduleId)
                .setUniqueFields(uniqueFields);
    }

    /**
     * The properties are checked on the outer entry, not on the named object, so they sit beside
     * it, as in {"name": {...}, "properties": {...}}. A missing name, a failed property check, a
     * non-JSONObject argument (ClassCastException) or a non-object value all end in an empty
     * JSONObject. Callers can tell these cases apart only through the log.
     */
    public static JSONObject getSSSyncMetaFromJSON(Object metaObject, String metaName) {
        try {
            JSONObject metaJSON = (JSONObject) metaObject;
            if (metaJSON.has(metaName)) {
                LOGGER.info("Validating Sync Meta Data JSON for " + metaJSON.getJSONObject(metaName));
                if (checkMetaProperties(metaJSON)) {
                    return metaJSON.getJSONObject(metaName);
                } else {
                    LOGGER.info("!!!!!!" + metaJSON.getJSONObject(metaName) + " is skipped.");
                }

            } else {
                LOGGER.warning(String.format("No %s found in JSON: %s", metaName, metaJSON));
            }
        } catch (Exception exception) {
            LOGGER.severe(String.format("Error while reading Sync Meta Data File: %s\n\tException: %s", metaObject, exception));
        }
        return new JSONObject();
    }

    /**
     * An entry without "properties" applies everywhere. Otherwise the checks run in order:
     * environment, product codes, then server type, and that last check is made only on premise.
     */
    private static boolean checkMetaProperties(JSONObject metaObject) {
        if (!metaObject.has(JSON_PROPERTIES_KEY)) {
            return true;
        }
        JSONObject properties = metaObject.getJSONObject(JSON_PROPERTIES_KEY);
        boolean isSAS = CustomerInfoUtil.isSAS();
        LOGGER.info("Properties defined: " + properties.toString());
        if (properties.has(DM_ENVIRONMENT)) {
            String environment = properties.getString(DM_ENVIRONMENT);
            // Skip cloud-only meta on premise and on-premise-only meta in the cloud
            if (isSAS == environment.equalsIgnoreCase(ON_PREMISE)) {
                LOGGER.warning("META Skipped, since Environment mismatch: " + (isSAS ? CLOUD : ON_PREMISE) + " != " + environment);
                return false;
            }
        }

        if (properties.has(DM_PRODUCT_CODES)) {
            String productCodes = properties.getString(DM_PRODUCT_CODES);
            // An empty list places no restriction on the product.
            if (!productCodes.isEmpty()) {
                String actualProductCode = ProductUrlLoader.getInstance().getValue(PRODUCT_CODE);
                // The list is split on commas and the code must equal one of its entries. For
                // example, a list "AB,CD" accepts the code "AB" but not "B".
                if (!Arrays.asList(productCodes.split(",")).contains(actualProductCode)) {
                    LOGGER.warning("META Skipped, since No product Code match found: " + actualProductCode + " Not In " + productCodes);
                    return false;
                }

            }
        }
        // In the cloud, EMS_SERVER_TYPE is ignored and the entry is accepted once environment and
        // product code pass.
        if (isSAS) {
            return true;
        }

        if (properties.has(EMS_SERVER_TYPE)) {
            String serverType = properties.getString(EMS_SERVER_TYPE);
            // How a server type string is matched is decided entirely by EMSServerUtil.
            if (!EMSServerUtil.isMatchingServerType(serverType)) {
                LOGGER.warning("META Skipped, since Server type mismatch: " + serverType);
                return false;
            }
        }
        LOGGER.info("The META is applicable since there properties are validated successfully.");
        return true;
    }

    private static JSONArray getSyncMetaFromFile(String path, String metaName) {
        // Example: the path "sync/modules.json" resolves to <serverHome>/conf/sync/modules.json.
        File metaFile = new File(getSyncMetaFilePath(path));
        if (!metaFile.exists()) {
            LOGGER.log(Level.SEVERE, "{0} File not found. \n\t Path: {1}", new Object[]{metaName, path});
            return new JSONArray();
        }
        JSONObject jsonFromSyncModuleMeta = JsonUtils.loadJsonFile(metaFile);
        // A null result from JsonUtils is treated like a file without "data". A "data" value that
        // is present but not an array makes getJSONArray throw JSONException, which is not caught
        // here.
        if (jsonFromSyncModuleMeta != null && jsonFromSyncModuleMeta.has(JSON_DATA_KEY)) {
            return jsonFromSyncModuleMeta.getJSONArray(JSON_DATA_KEY);
        }
        LOGGER.log(Level.SEVERE, "{0} File is empty or in Invalid Format  \n\t Path: {1}", new Object[]{metaName, path});
        return new JSONArray();
    }

    private static String getSyncMetaFilePath(String path) {
        // The path is joined with the platform separator, so a path holding subfolders must
        // already use a form the platform accepts.
        return ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + CONF_FOLDER + File.separator + path;
    }
}
