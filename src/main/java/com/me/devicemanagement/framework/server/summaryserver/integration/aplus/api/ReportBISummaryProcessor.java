/*
 * Answers the Summary Server's integration questions: the probe list comes from a utility, and
 * whether integration is on is read from a properties file under the server home on every call.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.api;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.summaryserver.integration.aplus.util.SSReportBIDataCollectorUtil;
import com.me.ems.summaryserver.integration.api.ReportBISummaryProcessorAPI;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportBISummaryProcessor implements ReportBISummaryProcessorAPI {
    protected Logger logger = Logger.getLogger(ReportBISummaryProcessor.class.getName());
    @Override
    public JSONObject getProbeList() {
        return SSReportBIDataCollectorUtil.getAssociatedProbeList();
    }

    @Override
    public Boolean isIntegrationEnabled() {
        // Returns true only when server_properties.conf exists in the server's conf folder, has
        // the isAplusIntegEnabled key, and that value is "true" in any letter case; for example
        // "TRUE" gives true and "yes" gives false.
        try{
            String serverHome = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
            String serverPropertiesFilePath  = serverHome + File.separator + "conf" + File.separator + "server_properties.conf";
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(serverPropertiesFilePath)) {
                Properties serverProperties = FileAccessUtil.readProperties(serverPropertiesFilePath);
                if(serverProperties.containsKey("isAplusIntegEnabled")){
                    return Boolean.valueOf(serverProperties.getProperty("isAplusIntegEnabled", "false").equalsIgnoreCase("true"));
                }
            }
        }catch (Exception ex){
            logger.log(Level.SEVERE, "Exception occurred while checking whether Aplus integration is enabled for the given SS account: ", ex);
        }

        // A missing file, a missing key or any exception all end here, so a read error counts as
        // integration off.
        return false;
    }
}
