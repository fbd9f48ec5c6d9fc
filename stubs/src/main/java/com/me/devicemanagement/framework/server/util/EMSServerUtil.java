package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's server settings: the role (server_type) and the cloud flag
 * (is_cloud) of conf/server_properties.conf under the server home.
 */
public class EMSServerUtil {

    private static final Logger LOGGER = Logger.getLogger(EMSServerUtil.class.getName());

    public static boolean isMatchingServerType(String type) {
        return type.equalsIgnoreCase(getServerProperties().getProperty("server_type"));
    }

    public static Properties getServerProperties() {
        try {
            String path = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "server_properties.conf";
            return FileAccessUtil.readProperties(path);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Server properties not readable", e);
            return new Properties();
        }
    }
}
