/*
 * Sets up a probe server once, writing its config, database tables and deletion records. It then
 * runs one AsynchronousBIDataCollectorTask over three tables and keeps the resulting zip, the
 * sync-details JSON and the sorted summary queue in static fields. Most tests only inspect those
 * shared results. failingTableIsLeftOutOfTheZip runs a second task, and the consent and
 * sync-status tests call the collector and connector directly. The task's table IDs (31, 32, 33)
 * differ from the meta IDs (301, 302, 303): zip file names use the task IDs, while deletion
 * records are keyed by the meta IDs.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api.ReportBIDataConnectorImpl;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.AsynchronousBIDataCollectorTask;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.probe.SSProbeBiDataCollector;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestExample;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Probe side of the report-BI sync: one run of three tables, consent, deletion cleanup. */
class ProbeReportBISyncTest {
    /**
     * Every table uses the window 0 to 5000. Big and Apps are expected to sync and Broken to fail.
     */
    static final String TABLES = "[{tableId:31,tableName:Big,moduleName:PS3Inv,startTime:0,endTime:5000},"
            + "{tableId:32,tableName:Apps,moduleName:PS3Soft,startTime:0,endTime:5000},{tableId:33,tableName:Broken,moduleName:PS3Inv,startTime:0,endTime:5000}]";
    static ZipFile zip;
    static JSONObject details;
    static File[] queue;

    /**
     * Runs the statements in order on one connection. It returns the first column of the first row
     * from the last statement that produced a result set, or null if none did.
     */
    static Object sql(String... statements) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            Object result = null;
            for (String statement : statements) {
                Statement jdbc = connection.createStatement();
                if (jdbc.execute(statement)) {
                    ResultSet resultSet = jdbc.getResultSet();
                    // Assumes at least one row; a query that returns none throws on getObject.
                    resultSet.next();
                    result = resultSet.getObject(1);
                }
            }
            return result;
        }
    }

    @BeforeAll
    static void syncTables() throws Exception {
        String home = System.getProperty("server.home");
        Files.createDirectories(Paths.get(home, "conf"));
        // Configures the probe role with integration on before the task runs.
        Files.writeString(Paths.get(home, "conf", "server_properties.conf"), "server_type=probe\nisAplusIntegEnabled=true\n");
        // PS3Inv has an identifier and a service, PS3Soft has neither. Big and Broken both read
        // PS3_BIG; Gone is a full-sync table whose PS3_GONE is not created here.
        Files.writeString(Paths.get(home, "conf", "reportbi_meta.json"), "[{moduleName:PS3Inv,identifier:ps3i,service:ps3s,tables:["
                + "{tableName:Big,tableID:301,SyncType:incremental,dbTable:PS3_BIG,timeColumn:T,cursorColumns:[ID],columns:[ID,NAME,T]},"
                + "{tableName:Broken,tableID:303,SyncType:incremental,dbTable:PS3_BIG,timeColumn:T,cursorColumns:[NAME],columns:[ID,NAME]},"
                + "{tableName:Gone,tableID:304,SyncType:full,dbTable:PS3_GONE,cursorColumns:[ID],columns:[ID]}]},"
                + "{moduleName:PS3Soft,tables:[{tableName:Apps,tableID:302,SyncType:full,dbTable:PS3_APP,cursorColumns:[DEV,APP],columns:[DEV,APP]}]}]");
        // Probe 300 and login 300, named ps3user, are the identity the task and the consent calls
        // use. PS3_BIG gets rows 1 to 100001 with T from 1 to 4000, all inside the window. It also
        // gets row 0 at T 9000, outside it, which leaves 100001 rows to sync. Deletion records a
        // and b at 1000 and 2000 fall in the window for table 301; c at 9000 does not.
        sql("DELETE FROM ProbeServerInfo", "INSERT INTO ProbeServerInfo (PROBE_ID) VALUES (300)",
                "MERGE INTO AaaUser VALUES (300, 'ps3')", "MERGE INTO AaaLogin VALUES (300, 300, 'ps3user', '-')",
                "DROP TABLE IF EXISTS PS3_BIG", "CREATE TABLE PS3_BIG (ID BIGINT PRIMARY KEY, NAME VARCHAR(20), T BIGINT)",
                "INSERT INTO PS3_BIG SELECT X, 'n' || X, 1 + MOD(X, 4000) FROM SYSTEM_RANGE(1, 100001)", "INSERT INTO PS3_BIG VALUES (0, 'late', 9000)",
                "DROP TABLE IF EXISTS PS3_APP", "CREATE TABLE PS3_APP (DEV BIGINT, APP BIGINT)", "INSERT INTO PS3_APP VALUES (1, 1), (1, 2)",
                "DELETE FROM ReportBIDeletedData WHERE TABLE_ID IN (301, 302)",
                "INSERT INTO ReportBIDeletedData (TABLE_ID, DELETED_DATA, DELETED_TIME) VALUES (301, 'a', 1000), (301, 'b', 2000), (301, 'c', 9000), (302, 'd', 1000)");
        File queueFolder = new File(home, "summary_queue");
        queueFolder.mkdirs();
        // Counts the entries already there, since earlier runs may have left files in this shared
        // folder.
        int queued = queueFolder.list().length;
        Properties properties = new Properties();
        properties.put("tableDetails", new JSONArray(TABLES));
        properties.put("userId", 300L);
        properties.put("lastSyncTime", System.currentTimeMillis());
        // The outputs are read straight after this call, so the task must finish its work before
        // returning.
        new AsynchronousBIDataCollectorTask().executeTask(properties);
        // The zip is named after probe ID 300 from ProbeServerInfo.
        zip = new ZipFile(SSBISyncConstants.APLUS_DATA_PATH + "/300.zip");
        details = new JSONObject(Files.readString(Paths.get(SSBISyncConstants.APLUS_DATA_PATH, "table-sync-details.json")));
        queue = queueFolder.listFiles();
        // Entry names begin with the creation time in milliseconds, so sorting puts the newest
        // last.
        Arrays.sort(queue);
        // The whole three-table run queues exactly one entry.
        assertEquals(queued + 1, queue.length);
    }

    static JSONObject module(String module) {
        for (Object m : details.getJSONArray("modules")) {
            if (((JSONObject) m).getString("moduleName").equals(module)) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    static JSONObject table(String module, String table) {
        for (Object t : module(module).getJSONArray("tableDetails")) {
            if (((JSONObject) t).getString("tableName").equals(table)) {
                return (JSONObject) t;
            }
        }
        return null;
    }

    static long lines(String entry) throws Exception {
        // Counts the text lines of one zip entry. Each CSV has a header line plus one line per
        // row.
        return new String(zip.getInputStream(zip.getEntry(entry)).readAllBytes()).lines().count();
    }

    @Test
    void tableDataIsZippedDescribedAndQueued() throws Exception {
        // Both modules appear, PS3Soft included even though it has no identifier.
        assertEquals(2, details.getJSONArray("modules").length());
        assertTrue(table("PS3Inv", "Big").getBoolean("isSyncSuccess"));
        assertTrue(table("PS3Soft", "Apps").getBoolean("isSyncSuccess"));
        assertEquals("ps3i ps3s", module("PS3Inv").getString("identifier") + " " + module("PS3Inv").getString("service"));
        // The working folder 300 is removed once zipping is done.
        assertFalse(new File(SSBISyncConstants.APLUS_DATA_PATH, "300").exists());
        // The newest entry asks the summary server's syncFileData path to take the zip, with the
        // last-sync time in its headers.
        JSONObject entry = new JSONObject(Files.readString(queue[queue.length - 1].toPath()));
        assertEquals("/emsapi/summaryserver/syncFileData", entry.getString("url"));
        assertTrue(entry.getJSONObject("files").getString("ZIP_FILE").endsWith("300.zip"));
        assertTrue(entry.getJSONObject("headers").has("lastSyncTime"));
    }

    @Test
    void moreRowsThanTheLimitMakeTwoBatches() throws Exception {
        // 100001 rows are in range. The first file holds LIMIT_SIZE rows plus the header, and the
        // second, named by its starting offset 100000, holds the one remaining row plus the
        // header, so the table lists two update files.
        assertEquals(SSBISyncConstants.LIMIT_SIZE + 1, lines("Big/update/31_Big_0.csv"));
        assertEquals(2, lines("Big/update/31_Big_100000.csv"));
        assertEquals(2, table("PS3Inv", "Big").getJSONArray("update").length());
    }

    @Test
    void deletionRecordsOnlyForIncrementalTables() throws Exception {
        // Records a and b fall in the window, giving the header plus two lines. Apps has two rows
        // plus the header, and as a full-sync table it gets no delete folder even though record d
        // exists for it.
        assertEquals(3, lines("Big/delete/31_Big_0.csv"));
        assertEquals(3, lines("Apps/update/32_Apps_0.csv"));
        assertTrue(zip.stream().noneMatch(e -> e.getName().startsWith("Apps/delete")));
    }

    @Test
    void failingTableIsLeftOutOfTheZip() throws Exception {
        // Broken's failure is recorded in the details, but none of its files go into the zip.
        assertFalse(table("PS3Inv", "Broken").getBoolean("isSyncSuccess"));
        assertTrue(zip.stream().noneMatch(e -> e.getName().startsWith("Broken")));
        // With every requested table failing, the failure is still queued for the summary server.
        File queueFolder = new File(System.getProperty("server.home"), "summary_queue");
        int queued = queueFolder.list().length;
        Properties properties = new Properties();
        // Gone's database table PS3_GONE was never created, so this run's only table fails.
        properties.put("tableDetails", new JSONArray("[{tableId:34,tableName:Gone,moduleName:PS3Inv,startTime:0,endTime:5000}]"));
        properties.put("userId", 300L);
        properties.put("lastSyncTime", System.currentTimeMillis());
        new AsynchronousBIDataCollectorTask().executeTask(properties);
        File[] entries = queueFolder.listFiles();
        Arrays.sort(entries);
        assertEquals(queued + 1, entries.length);
        // The failure details are found through the JSON_FILE path stored in the newest queue
        // entry.
        String detailsFile = new JSONObject(Files.readString(entries[entries.length - 1].toPath())).getJSONObject("files").getString("JSON_FILE");
        JSONObject failed = new JSONObject(Files.readString(Paths.get(detailsFile)));
        assertFalse(failed.getJSONArray("modules").getJSONObject(0).getJSONArray("tableDetails").getJSONObject(0).getBoolean("isSyncSuccess"));
    }

    static JSONObject request(String job, String query, Object body) {
        // Requests run as ps3user, the login seeded for probe 300.
        return new JSONObject().put("method", "POST").put("url", "/emsapi/summaryserver/reportbi/" + job).put("queryParam", query).put("body", body)
                .put("authProperties", new JSONObject().put("userName", "ps3user").put("domainName", "-"));
    }

    @Test
    void consentIsSetFromTheStatus() throws Exception {
        SSProbeBiDataCollector collector = new SSProbeBiDataCollector();
        // Status false is accepted and withdraws consent, after which the connector reports
        // error_code.
        assertTrue(collector.checkReportBiConsent(APIRequestExample.buildRequest(request("consent", "status=false", null))).has("MESSAGE"));
        assertTrue(new ReportBIDataConnectorImpl().getReportBiConsent().has("error_code"));
        // Any status other than true or false is refused, and the value is matched without regard
        // to case, since TRUE is accepted.
        assertTrue(collector.checkReportBiConsent(APIRequestExample.buildRequest(request("consent", "status=maybe", null))).has("error_code"));
        assertTrue(collector.checkReportBiConsent(APIRequestExample.buildRequest(request("consent", "status=TRUE", null))).has("MESSAGE"));
        assertTrue(new ReportBIDataConnectorImpl().getReportBiConsent().getBoolean("consentStatus"));
        // The consent row keeps the name of the user who gave it.
        assertEquals("ps3user", sql("SELECT USER_NAME FROM ReportBIConsent"));
    }

    @Test
    void syncStatusRemovesTheSyncedDeletionRecords() throws Exception {
        // Gives consent directly, so this test does not depend on the consent test having run
        // first.
        new ReportBIDataConnectorImpl().updateConsentStatus(300L, 300L, "ps3user");
        JSONObject body = new JSONObject().put("probesyncdetails", new JSONArray().put(new JSONObject().put("probeId", 300).put("probeSyncTables", new JSONArray(TABLES))));
        assertTrue(new SSProbeBiDataCollector().checkLastSyncStatus(APIRequestExample.buildRequest(request("syncstatus", null, body))).has("MESSAGE"));
        // Records a and b, inside the 0 to 5000 window for table 301, are removed. c at 9000
        // stays, so the only text left is c.
        assertEquals("c", sql("SELECT LISTAGG(DELETED_DATA) FROM ReportBIDeletedData WHERE TABLE_ID = 301"));
    }
}
