/*
 * Reads a servlet request body into a JSONObject, and finds a table's sync type in module details
 * shaped as {moduleName, tableDetails:[{tableName, SyncType}]}.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util;

import java.io.BufferedReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationUtil {

	private static Logger logger = Logger.getLogger(IntegrationUtil.class.getName());

	/**
	 * Lines are joined with no separator, which JSON parsing tolerates. Any read or parse failure
	 * is logged and null is returned, so callers must check for null.
	 */
	public static JSONObject getBodyContent(HttpServletRequest httpServletRequest) {
		JSONObject jsonObject = null;
		try {
			BufferedReader br = httpServletRequest.getReader();
			StringBuffer sbf = new StringBuffer();
			String s;
			while ((s = br.readLine()) != null) {
				sbf.append(s);
			}
			jsonObject = new JSONObject(sbf.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in converting request body ..", e);
		}
		return jsonObject;
	}

	/**
	 * Matches names exactly and case-sensitively, returning the first hit or null. A matching
	 * module without tableDetails throws, as does a matching table without SyncType.
	 */
	public static String getSyncType(JSONArray modules, String moduleName, String tableName) {
		for (int i = 0; i < modules.length(); i++) {
			JSONObject module = modules.getJSONObject(i);
			if (module.getString("moduleName").equals(moduleName)) {
				JSONArray tableDetails = module.getJSONArray("tableDetails");
				for (int j = 0; j < tableDetails.length(); j++) {
					JSONObject table = tableDetails.getJSONObject(j);
					if (table.getString("tableName").equals(tableName)) {
						return table.getString("SyncType");
					}
				}
			}
		}
		return null;
	}
}
