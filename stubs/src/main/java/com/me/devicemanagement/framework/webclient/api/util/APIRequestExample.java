package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.summaryserver.integration.ReportBISummaryDataCollector;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Stand-in for the platform's API layer (the example): reads one request file
 * ({"method", "url", "queryParam", "headers", "body", "authProperties"}), runs it as the user named
 * by authProperties through ReportBISummaryDataCollector (the url's last segment names the job:
 * consent, probes, tabledata, syncstatus) and prints the JSON answer. Tasks the scheduler runs
 * now keep the JVM alive until they end.
 * Usage: java -Dserver.home=HOME -cp 'target/classes:target/lib/*' ...APIRequestExample req.json
 */
public class APIRequestExample {

    public static void main(String[] args) throws Exception {
        JSONObject request = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        System.out.println(call(request).toString(2));
    }

    public static JSONObject call(JSONObject request) {
        APIRequest apiRequest = buildRequest(request);
        String url = request.getString("url");
        ReportBISummaryDataCollector collector = new ReportBISummaryDataCollector();
        switch (url.substring(url.lastIndexOf('/') + 1)) {
            case "consent": return collector.checkReportBIConsentForSS(apiRequest);
            case "probes": return collector.getProbeListForSS(apiRequest);
            case "tabledata": return collector.getTableDataForSS(apiRequest);
            case "syncstatus": return collector.checkLastSyncStatusForSS(apiRequest);
            default: throw new IllegalArgumentException("No job for " + url);
        }
    }

    /** Sets the calling user of this thread and builds the servlet request and its parameters. */
    public static APIRequest buildRequest(JSONObject request) {
        String queryString = request.optString("queryParam", null);
        JSONObject headers = request.optJSONObject("headers", new JSONObject());
        JSONObject body = request.optJSONObject("body");
        Map<String, String> query = new HashMap<>();
        HashMap<String, Object> parameters = new HashMap<>();
        if (queryString != null) {
            for (String pair : queryString.split("&")) {
                String[] nameValue = pair.split("=", 2);
                // A container URL-decodes parameter names and gives the first of repeated values;
                // this decodes only the value, and a repeated name keeps its last value.
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                parameters.put(nameValue[0].toLowerCase(), toLong(query.get(nameValue[0])));
            }
        }
        if (body != null) {
            for (String key : body.keySet()) {
                parameters.put(key.toLowerCase(), toLong(body.get(key)));
            }
        }
        JSONObject auth = request.optJSONObject("authProperties");
        if (auth != null) {
            Long loginId = DMUserHandler.getLoginIdForUser(auth.getString("userName"), auth.optString("domainName", "-"));
            DMUserHandler.setLoginId(loginId);
            parameters.put("loginid", loginId);
            parameters.put("userid", DMUserHandler.getUserID(loginId));
        }
        String bodyText = body == null ? "" : body.toString();
        // Unlike a servlet container's request, getParameter here reads only the query string and
        // never a form-encoded body, and any request method not listed throws
        // UnsupportedOperationException.
        HttpServletRequest httpServletRequest = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMethod": return request.getString("method");
                case "getRequestURI": return request.getString("url");
                case "getQueryString": return queryString;
                case "getParameter": return query.get(args[0]);
                case "getReader": return new BufferedReader(new StringReader(bodyText));
                case "getHeader":
                    for (String name : headers.keySet()) {
                        if (name.equalsIgnoreCase((String) args[0])) {
                            return headers.get(name).toString();
                        }
                    }
                    return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
        return new APIRequest(httpServletRequest, parameters);
    }

    /** Whole numbers as Long, anything else as it is. */
    private static Object toLong(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof java.math.BigInteger) {
            return ((Number) value).longValue();
        }
        return value instanceof String && ((String) value).matches("-?\\d{1,18}") ? Long.valueOf((String) value) : value;
    }
}
