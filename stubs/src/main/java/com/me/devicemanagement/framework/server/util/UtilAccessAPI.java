package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for the platform's server utilities: the server home, from the system property
 * server.home.
 */
public class UtilAccessAPI {
    public String getServerHome() {
        return System.getProperty("server.home");
    }
}
