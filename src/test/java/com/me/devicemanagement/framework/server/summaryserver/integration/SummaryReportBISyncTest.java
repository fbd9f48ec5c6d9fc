/*
 * Drives the summary-server report-BI jobs end to end through APIRequestExample.call. It checks
 * rows in SSBiProbeDetails and SSBiFileDetails and the request files left under probe_queue.
 * Seeding runs once for the class. Every test then starts with integration enabled, the per-probe
 * sync tables cleared and the queues of probes 201 and 202 emptied. The add, delete and row
 * helpers talk to persistence directly, and conf rewrites the server properties so a test can
 * switch integration off.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants.SSBISyncConstants;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.parallel.SSBITimeOutHandlerTask;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSBiSyncRequestLoggerUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestExample;
import com.me.ems.summaryserver.factory.SummaryFactoryProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SummaryReportBISyncTest {
    /**
     * The server home comes from the JVM property; the conf file and the queue folders used below
     * live under it.
     */
    static final String HOME = System.getProperty("server.home");

    @BeforeAll
    static void seed() throws Exception {
        // Clears earlier seed rows first, so running the class again does not insert duplicate
        // IDs.
        delete("ProbeDetails", "PROBE_ID");
        delete("AaaLogin", "LOGIN_ID");
        add("ProbeDetails", "PROBE_ID", 201L, "PROBE_NAME", "p201");
        add("ProbeDetails", "PROBE_ID", 202L, "PROBE_NAME", "p202");
        // Login 200, named ssync200, is the user every call runs as, through the authProperties
        // that call adds.
        add("AaaLogin", "LOGIN_ID", 200L, "USER_ID", 200L, "NAME", "ssync200", "DOMAINNAME", "-");
    }

    @BeforeEach
    void reset() throws Exception {
        // conf rewrites the whole file, so integration is back on even if the previous test turned
        // it off.
        conf("isAplusIntegEnabled=true\n");
        delete("SSBiProbeDetails", "PROBE_ID");
        delete("SSBiFileDetails", "PROBE_ID");
        // Only the folders of probes 201 and 202 are emptied; no test writes to any other probe's
        // folder.
        clearQueues();
    }

    @Test
    void consentIsStoredAndSentToEachProbe() throws Exception {
        // Consent with status=true succeeds, is stored, and is queued for each probe, and the
        // query string travels unchanged inside the queued request.
        assertTrue(call("consent", "status=true", null).has("MESSAGE"));
        assertTrue(SummaryFactoryProvider.getReportBiDataConnectorAPI().getReportBiConsent().has("consentStatus"));
        assertEquals("status=true", new JSONObject(read(201)).get("queryParam"));
        // Without a status the call is refused and nothing more is queued. The count of one entry
        // for probe 201 shows that only the first consent was queued.
        assertTrue(call("consent", null, null).has("error_code"));
        assertEquals(1, entries(201).length);
    }

    @Test
    void consentNeedsIntegration() throws Exception {
        conf("");
        // An empty extra leaves only server_type in the file, so integration is off and consent is
        // refused with 412.
        assertEquals(412, call("consent", "status=true", null).get("error_code"));
    }

    @Test
    void probeList() {
        String probes = call("probes", null, null).getJSONArray("probe_details").toString();
        // Other probe rows may exist, so the test checks only that the two seeded probes are
        // present.
        assertTrue(probes.contains("\"PROBE_ID\":201") && probes.contains("\"PROBE_ID\":202"), probes);
    }

    @Test
    void tableDataIsSentToEachProbe() throws Exception {
        // consent() empties the queues afterwards, so the read below sees only the table-data
        // entry.
        consent();
        assertTrue(call("tabledata", null, body(201, 202)).has("MESSAGE"));
        Row probe = row("SSBiProbeDetails", 202);
        // Status 1 is the in-progress value, the same one the timeout test below fails back to 0.
        assertEquals(1, probe.get("PROBE_SYNC_STATUS"));
        assertNotNull(row("SSBiFileDetails", 202));
        JSONObject request = new JSONObject(read(202));
        // The queued header carries the stored last-sync time as text, which ties the probe's
        // request to this row.
        assertEquals(probe.get("LAST_SYNC_TIME").toString(), request.getJSONObject("headers").get("lastSyncTime"));
        // The probe is told to run the request as the calling user.
        assertEquals("ssync200", request.getJSONObject("authProperties").get("userName"));
    }

    @Test
    void secondTableDataRequestAtOnceIsRefused() {
        consent();
        call("tabledata", null, body(201));
        // While probe 201's first sync is still recorded as running, a second request is refused
        // with error code 12, given as a string.
        assertEquals("12", call("tabledata", null, body(201)).get("error_code"));
    }

    @Test
    void unknownProbeIdGetsNoQueueEntry() {
        consent();
        // Probe 299 is not in ProbeDetails. The call still succeeds for 201, while 299 gets
        // neither a row nor a queue entry.
        assertTrue(call("tabledata", null, body(201, 299)).has("MESSAGE"));
        assertEquals(1, entries(201).length);
        assertEquals(0, entries(299).length);
        assertNull(row("SSBiProbeDetails", 299));
    }

    @Test
    void syncStatus() throws Exception {
        consent();
        // The data folder is created beforehand so the test can prove that the sync-status job
        // removes it.
        new File(SSBISyncConstants.APLUS_DATA_PATH).mkdirs();
        assertTrue(call("syncstatus", null, body(201, 202)).has("MESSAGE"));
        // After sync status, probe 201 moves to status 2, and its queued request carries the
        // probesyncdetails body.
        assertEquals(2, row("SSBiProbeDetails", 201).get("PROBE_SYNC_STATUS"));
        assertTrue(read(201).contains("probesyncdetails"));
        assertFalse(new File(SSBISyncConstants.APLUS_DATA_PATH).exists());
    }

    @Test
    void timeoutFailsProbesStillInProgress() throws Exception {
        // A row left in progress (status 1) whose last-sync time matches the one passed to the
        // task.
        add("SSBiProbeDetails", "PROBE_ID", 203L, "LAST_SYNC_TIME", 1000L, "PROBE_SYNC_STATUS", 1);
        Properties properties = new Properties();
        properties.put("lastSyncTime", 1000L);
        properties.put("CONNDBINFOID", 5L);
        new SSBITimeOutHandlerTask().executeTask(properties);
        // The task fails in-progress rows that match the last-sync time, setting status 0 and a
        // timeout remark.
        assertEquals(0, row("SSBiProbeDetails", 203).get("PROBE_SYNC_STATUS"));
        assertEquals("Sync progress timeout occurred", row("SSBiProbeDetails", 203).get("REMARKS"));
    }

    @Test
    void fileSyncStatusUpdatesTableRows() throws Exception {
        // LAST_SYNC_END_TIME starts at 0 so the change to 99 can be seen.
        add("SSBiFileDetails", "PROBE_ID", 204L, "MODULE_NAME", "m200", "ANALYTICS_TABLE_NAME", "t200", "LAST_SYNC_END_TIME", 0L);
        JSONObject table = new JSONObject().put("probeId", 204).put("moduleName", "m200").put("tableName", "t200")
                .put("isSyncSuccess", true).put("endTime", 99);
        // A successful report for probe 204 updates the row that matches its probe, module and
        // table name.
        SSBiSyncRequestLoggerUtil.getAnalyticsPlusProbeFileSyncStatus(null, new JSONArray().put(table));
        assertEquals(99L, row("SSBiFileDetails", 204).get("LAST_SYNC_END_TIME"));
        assertEquals(true, row("SSBiFileDetails", 204).get("SYNC_STATUS"));
    }

    static JSONObject call(String job, String query, JSONObject body) {
        // Every job uses the same POST path and differs only in its last segment. The body and
        // query may be null, and org.json then leaves those keys out.
        return APIRequestExample.call(new JSONObject().put("method", "POST").put("url", "/emsapi/summaryserver/reportbi/" + job)
                .put("queryParam", query).put("body", body).put("headers", new JSONObject().put("content-type", "application/json"))
                .put("authProperties", new JSONObject().put("userName", "ssync200").put("domainName", "-")));
    }

    static JSONObject body(long... probeIds) {
        JSONArray details = new JSONArray();
        for (long id : probeIds) {
            // Each probe gets one table, m200/t200, with table ID 1 and a time window from 0 to 1.
            details.put(new JSONObject().put("probeId", id).put("probeSyncTables", new JSONArray().put(new JSONObject()
                    .put("moduleName", "m200").put("tableName", "t200").put("tableId", 1).put("startTime", 0).put("endTime", 1))));
        }
        // The probe list sits under probesyncdetails, the key the sync-status request also
        // forwards to the probes.
        return new JSONObject().put("CONNDBINFOID", 5).put("probesyncdetails", details);
    }

    static void conf(String extra) throws Exception {
        new File(HOME, "conf").mkdirs();
        // Replaces the file each time: server_type=summary first, then the given extra text, for
        // example isAplusIntegEnabled=true.
        Files.writeString(new File(HOME, "conf/server_properties.conf").toPath(), "server_type=summary\n" + extra);
    }

    static File[] entries(long probeId) {
        File[] files = new File(HOME, "probe_queue/" + probeId).listFiles();
        // listFiles returns null for a missing folder. That is mapped to an empty array, so a
        // probe that was never queued counts as zero.
        return files == null ? new File[0] : files;
    }

    /** The only queue entry of the probe. */
    static String read(long probeId) throws Exception {
        // Fails the test unless there is exactly one entry, so callers must clear the queue before
        // the step they check.
        assertEquals(1, entries(probeId).length);
        return Files.readString(entries(probeId)[0].toPath());
    }

    /** Gives consent, then empties the probes' queues. */
    static void consent() {
        call("consent", "status=true", null);
        // Clearing after consent keeps the consent entries out of later reads.
        clearQueues();
    }

    static void clearQueues() {
        for (long id : new long[]{201, 202}) {
            Arrays.stream(entries(id)).forEach(File::delete);
        }
    }

    static Row row(String table, long probeId) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table(table));
            query.addSelectColumn(new Column(table, "*"));
            // Criteria on PROBE_ID with the given ID. The method returns the first row, or null
            // when nothing matches.
            query.setCriteria(new Criteria(new Column(table, "PROBE_ID"), probeId, 0));
            DataObject rows = SyMUtil.getPersistence().get(query);
            return rows.isEmpty() ? null : rows.getFirstRow(table);
        } catch (Exception ex) {
            // Checked failures are rethrown unchecked, so row can be called inline inside
            // assertions.
            throw new IllegalStateException(ex);
        }
    }

    static void add(String table, Object... values) throws Exception {
        Row row = new Row(table);
        // values alternate between a column name and its value. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        SyMUtil.getPersistence().add(dataObject);
    }

    static void delete(String table, String idColumn) throws Exception {
        // Combines two criteria on the ID column, one against 200 and one against 299, so only
        // rows that meet both are deleted. Every ID the tests create lies between these two.
        SyMUtil.getPersistence().delete(new Criteria(new Column(table, idColumn), 200L, 5).and(new Criteria(new Column(table, idColumn), 299L, 6)));
    }
}
