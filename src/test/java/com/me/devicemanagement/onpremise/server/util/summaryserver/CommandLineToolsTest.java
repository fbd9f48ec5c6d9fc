/*
 * Each test feeds a console tool its answers by replacing System.in with scripted lines, captures
 * what it prints by replacing System.out, and calls one of the tool's private static no-argument
 * methods through reflection. All tests share one H2 database that rows() seeds once, and row
 * checks read the data back through query(). Because query() reads only the first row, the probe
 * and summary server tables are each cut to a single row before any test runs.
 */
package com.me.devicemanagement.onpremise.server.util.summaryserver;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.onpremise.server.util.summaryserver.common.UpdateServerDetails;
import com.me.devicemanagement.onpremise.server.util.summaryserver.summary.FetchResetPasswordLink;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The jobs of the command-line tools UpdateServerDetails and FetchResetPasswordLink, run through their own methods. */
class CommandLineToolsTest {

    /**
     * Runs once, before any test, so every test starts from the same seeded rows and later tests
     * see what earlier ones changed.
     */
    @BeforeAll
    static void rows() throws Exception {
        // The deletes leave each server table with exactly one row, the one that query() later
        // reads. MERGE replaces a row left by an earlier run instead of adding another.
        sql("DELETE FROM ProbeServerInfo", "DELETE FROM SummaryServerInfo",
                "MERGE INTO ProbeDetails VALUES (101, 'CliP1', NULL)",
                "INSERT INTO ProbeServerInfo VALUES (100, 'oldhost', 'oldhost.lan', '10.0.0.1')",
                "INSERT INTO SummaryServerInfo VALUES (100, 'oldhost', 'oldhost.lan', '10.0.0.1')");
        // Logins 101 to 103 each get an active status, an account and the contact email
        // cli<id>@example.org, which the reset-link tests must type back exactly.
        for (int id = 101; id <= 103; id++) {
            sql("MERGE INTO AaaLogin VALUES (" + id + ", " + id + ", 'cli" + id + "', '-')",
                    "MERGE INTO AaaUserStatus VALUES (" + id + ", 'ACTIVE')",
                    "MERGE INTO AaaAccount VALUES (" + id + ", " + id + ")",
                    "MERGE INTO AaaAccountStatusExtn VALUES (" + id + ", '0')",
                    "MERGE INTO AaaContactInfo VALUES (" + id + ", 'cli" + id + "@example.org')");
        }
        // Login 102's expiry of 1000 makes the tool print Link Expired, while 101's much larger
        // value keeps its link usable. Login 103 gets no row, which gives No link found.
        sql("MERGE INTO PasswordResetRequest VALUES (101, 'https://summary:8383/reset?t=101', 9999999999999)",
                "MERGE INTO PasswordResetRequest VALUES (102, 'https://summary:8383/reset?t=102', 1000)");
    }

    @Test
    void updatesProbeServerRow() throws Exception {
        // The answers go in prompt order: probe name, IP, host name, full name. The row is read
        // back as id, host, full name, IP, and the id becomes 101 from probe CliP1, replacing the
        // seeded 100.
        String out = run(UpdateServerDetails.class, "updateProbeServerInfo", "CliP1\n10.0.0.9\nprobe9\nprobe9.lan\n");
        assertTrue(out.contains("Probe Server details updated successfully!"), out);
        assertEquals("101 probe9 probe9.lan 10.0.0.9", query("SELECT * FROM ProbeServerInfo"));
    }

    @Test
    void rejectsUnknownProbe() throws Exception {
        String out = run(UpdateServerDetails.class, "updateProbeServerInfo", "NoSuchProbe\n");
        // Only one answer is supplied, so the missing IP prompt shows the tool stops right after
        // rejecting the name.
        assertTrue(out.contains("Invalid Probe name") && !out.contains("IP address"), out);
    }

    @Test
    void updatesSummaryServerRow() throws Exception {
        // No name is asked here, so the row keeps id 100 and only its host, full name and IP
        // change.
        String out = run(UpdateServerDetails.class, "updateSummaryServerInfo", "10.0.0.8\nsummary8\nsummary8.lan\n");
        assertTrue(out.contains("Summary Server details updated successfully!"), out);
        assertEquals("100 summary8 summary8.lan 10.0.0.8", query("SELECT * FROM SummaryServerInfo"));
    }

    @Test
    void otherLoginOptionReturnsToMain() throws Exception {
        // Ending the JVM here would skip main's stopDB and end this test run too.
        String out = run(UpdateServerDetails.class, "isValidUser", "3\n");
        // The test can only reach this line if the method prints the message and returns after
        // option 3.
        assertTrue(out.contains("Invalid Option!"), out);
    }

    @Test
    void printsResetLink() throws Exception {
        // The wrong email is rejected and asked for again, so the third line is the one that
        // succeeds. The capital L in Local still finds cli101.
        String out = run(FetchResetPasswordLink.class, "fetchResetLink", "Local\\cli101\nwrong@example.org\ncli101@example.org\n");
        assertTrue(out.contains("Invalid email id. Try with correct email id given for the user cli101"), out);
        assertTrue(out.contains("Use this link to reset password:\nhttps://summary:8383/reset?t=101"), out);
    }

    /**
     * The pipe separates input from expectation, and semicolons stand for line breaks. "cli102"
     * without a domain is rejected first, then the same user is retried with one.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "cli102;local\\cli102;cli102@example.org|Improper format.",
            "local\\cli102;cli102@example.org|Link Expired",
            "local\\cli103;cli103@example.org|No link found for the user",
            "local\\nobody|User does not exist or not active."})
    void explainsMissingLink(String input, String expected) throws Exception {
        // The trailing newline makes the last answer a complete line for the tool to read.
        String out = run(FetchResetPasswordLink.class, "fetchResetLink", input.replace(';', '\n') + "\n");
        assertTrue(out.contains(expected), out);
    }

    /**
     * The real streams are put back in finally, so a tool that throws, which arrives as an
     * InvocationTargetException, cannot leave later tests printing into the buffer.
     * getDeclaredMethod with no parameter types finds only a no-argument method declared on that
     * exact class, and invoke(null) requires it to be static.
     */
    private static String run(Class<?> tool, String method, String input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        // Autoflush makes sure every println reaches the buffer before it is read.
        System.setOut(new PrintStream(screen, true));
        try {
            Method job = tool.getDeclaredMethod(method);
            job.setAccessible(true);
            job.invoke(null);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return screen.toString();
    }

    /**
     * One connection serves all the statements, run in order. The first failure stops the rest and
     * fails the caller.
     */
    private static void sql(String... statements) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            for (String s : statements) {
                statement.execute(s);
            }
        }
    }

    private static String query(String select) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(select)) {
            rs.next();
            return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4);
        }
    }
}
