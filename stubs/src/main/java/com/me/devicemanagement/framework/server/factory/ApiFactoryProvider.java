package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.SchedulerAPI;
import com.me.devicemanagement.framework.server.util.UtilAccessAPI;
import com.me.devicemanagement.framework.server.zip.ZipUtilAPI;

/**
 * Stand-in for the platform's service factory: the services an on-premise server has. There is no
 * deletion-handling service on these servers, so the report-BI files travel as a zip.
 */
public class ApiFactoryProvider {
    private static final UtilAccessAPI UTIL_ACCESS_API = new UtilAccessAPI();
    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();
    private static final SchedulerAPI SCHEDULER_API = new SchedulerAPI();
    private static final ZipUtilAPI ZIP_UTIL_API = new ZipUtilAPI();

    public static UtilAccessAPI getUtilAccessAPI() {
        return UTIL_ACCESS_API;
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER_API;
    }

    public static ZipUtilAPI getZipUtilAPI() {
        return ZIP_UTIL_API;
    }

    public static Object getAnalyticsPlusDeletionHandlingAPI() {
        return null;
    }
}
