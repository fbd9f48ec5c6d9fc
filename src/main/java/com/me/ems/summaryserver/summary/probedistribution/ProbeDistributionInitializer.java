/*
 * Callers work in three steps, in this order: construct the request JSON, attach the user the
 * probe should act as, then queue a copy for each target probe. The same request text is written
 * once per probe ID into that probe's own subfolder, created on demand, so each probe reads its
 * own independent files. Nothing is sent from here; entries wait in the folders.
 */
package com.me.ems.summaryserver.summary.probedistribution;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Builds API requests for probes and queues them: one JSON file per probe under
 * <server home>/probe_queue/<probeId>/, in the request-file format the probe's API layer takes.
 */
public class ProbeDistributionInitializer {

    private static Logger logger = Logger.getLogger(ProbeDistributionInitializer.class.getName());

    /** {"url", "method", "queryParam", "headers", "body"}; null values are left out. */
    public JSONObject constructRequestJson(String url, String method, String queryParam, JSONObject headers, JSONObject body) {
        JSONObject request = new JSONObject();
        // org.json's put with a null value removes the key, and that is how null arguments drop
        // out of the request.
        request.put("url", url);
        request.put("method", method);
        request.put("queryParam", queryParam);
        request.put("headers", headers);
        request.put("body", body);
        return request;
    }

    /** The user the probe runs the request as: {"userName", "domainName"}. */
    public void addRequestAuthProperties(Map<String, String> authProperties, JSONObject request) {
        // Call this before addToProbeQueue, because the queued text is taken from the request at
        // that moment. A second call replaces the earlier user.
        request.put("authProperties", new JSONObject(authProperties));
    }

    public void addToProbeQueue(JSONObject request, List<Long> probeIds) throws Exception {
        String queueHome = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "probe_queue";
        // An empty list queues nothing, and a repeated probe ID gets two entries. Every given ID
        // is written, so any check for unknown probes has to happen before this call.
        for (Long probeId : probeIds) {
            Path queueDir = Files.createDirectories(Paths.get(queueHome, String.valueOf(probeId)));
            // The millisecond prefix plus the random part from createTempFile keeps entry names
            // unique within a probe's folder.
            Path entry = Files.createTempFile(queueDir, System.currentTimeMillis() + "-", ".json");
            Files.write(entry, request.toString(2).getBytes(StandardCharsets.UTF_8));
            logger.log(Level.INFO, "Request {0} {1} queued for probe {2} as {3}", new Object[]{request.opt("method"), request.opt("url"), probeId, entry});
        }
    }
}
