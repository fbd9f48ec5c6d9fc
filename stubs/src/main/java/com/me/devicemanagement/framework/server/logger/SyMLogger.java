package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's logging helper: logs at INFO through java.util.logging.
 */
public class SyMLogger {

    public static void info(Logger logger, String sourceClass, String method, String message, Throwable throwable) {
        logger.logp(Level.INFO, sourceClass, method, message, throwable);
    }
}
