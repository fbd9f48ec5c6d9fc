package com.me.devicemanagement.framework.server.fileaccess;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the platform's file helper: reads a properties file.
 */
public class FileAccessUtil {
    public static Properties readProperties(String path) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        return properties;
    }
}
