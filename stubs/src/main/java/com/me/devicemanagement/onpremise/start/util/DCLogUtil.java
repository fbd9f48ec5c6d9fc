package com.me.devicemanagement.onpremise.start.util;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Stand-in for the platform's log set-up of the command-line tools: sends the root logger to the
 * java.util.logging FileHandler that the properties describe (pattern, limit, count), in place of the console.
 */
public class DCLogUtil {
    public static void initLogger(Properties properties) throws IOException {
        String pattern = properties.getProperty("java.util.logging.FileHandler.pattern");
        new File(pattern).getParentFile().mkdirs();
        FileHandler fileHandler = new FileHandler(pattern,
                Integer.parseInt(properties.getProperty("java.util.logging.FileHandler.limit")),
                Integer.parseInt(properties.getProperty("java.util.logging.FileHandler.count")));
        fileHandler.setFormatter(new SimpleFormatter());
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(fileHandler);
    }
}
