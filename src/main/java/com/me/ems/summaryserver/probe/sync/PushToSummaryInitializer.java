/*
 * Serialises one request into a JSON entry and writes it as a new file in the summary queue
 * folder, creating the folder on demand; nothing is sent from here. Files are recorded only by
 * their string form, so an entry names paths and does not carry file contents. Each entry gets its
 * own file, so calls made at the same time never overwrite each other.
 */
package com.me.ems.summaryserver.probe.sync;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Queues requests from this probe to the summary server: one JSON file per entry under
 * <server home>/summary_queue/ holding the request and the paths of the files to send.
 */
public class PushToSummaryInitializer {

    private static Logger logger = Logger.getLogger(PushToSummaryInitializer.class.getName());

    public void addToSummaryQueue(String url, String method, Map<String, Object> headers, JSONObject body, Map<String, Object> files) throws Exception {
        JSONObject entry = new JSONObject();
        entry.put("url", url);
        entry.put("method", method);
        entry.put("headers", new JSONObject(headers));
        entry.put("body", body);
        JSONObject filePaths = new JSONObject();
        // files must not be null. String.valueOf turns a File or Path into its path text, and a
        // null value into the text null.
        for (Map.Entry<String, Object> file : files.entrySet()) {
            filePaths.put(file.getKey(), String.valueOf(file.getValue()));
        }
        entry.put("files", filePaths);
        Path queueDir = Files.createDirectories(Paths.get(ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "summary_queue"));
        // The millisecond prefix makes names sort by creation time while the digit count stays the
        // same, and the probe test relies on this when it takes the last sorted entry.
        // createTempFile adds a random part, so two entries made in the same millisecond do not
        // clash.
        Path entryFile = Files.createTempFile(queueDir, System.currentTimeMillis() + "-", ".json");
        // Indents by two spaces and writes the UTF-8 bytes in one call, replacing the empty file
        // createTempFile made.
        Files.write(entryFile, entry.toString(2).getBytes(StandardCharsets.UTF_8));
        logger.log(Level.INFO, "Request {0} {1} queued for the summary server as {2}", new Object[]{method, url, entryFile});
    }
}
