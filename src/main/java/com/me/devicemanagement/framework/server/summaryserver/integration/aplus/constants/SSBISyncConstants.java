/*
 * Holds shared settings for the report BI sync: batch and page sizes, numeric sync status codes,
 * executor limits, and the class names and data folder the sync uses.
 */
package com.me.devicemanagement.framework.server.summaryserver.integration.aplus.constants;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;

public class SSBISyncConstants {
    public static final String MODULES_API_VERSION = "1.3";

    public static final Long UPDATE_BATCH_SIZE = 100000L;
    public static final Long DELETE_BATCH_SIZE = 100000L;
    public static final Integer LIMIT_SIZE = 100000;

    /**
     * Codes 0 to 3 mark the normal stages, while failures with a known cause use 101 and 102
     * rather than 0.
     */
    public static final int SS_SYNC_FAILED = 0;
    public static final int SS_SYNC_IN_PROGRESS = 1;
    public static final int SS_SYNC_SUCCESS = 2;
    public static final int SS_SYNC_FILE_SENT = 3;
    public static final int SS_SYNC_FAILED_DUETO_INVALID_PROBE_ID = 101;
    public static final int SS_SYNC_FAILED_DUETO_TIMEOUT = 102;

    public static final String REPORT_BI_SYNC_NOT_ALLOWED = "Another Summary Report BI Sync is in progress .Please retry after some time..";

    // Executor Service Constants
    public static final long MAX_EXECUTION_TIME = 4 * 60 * 60 * 1000L;// 4Hours in msec
    public static final int STREAM_SYNC_EXECUTOR_SIZE = 1;
    public static final int STREAM_SYNC_REPORT_TIMEOUT = 20;

    // DataClass Constants
    public static final String PROBE_BI_DATA_COLLECTOR = "com.me.devicemanagement.framework.server.summaryserver.integration.aplus.probe.SSProbeBiDataCollector";
    public static final String SUMMARY_BI_DATA_COLLECTOR = "com.me.devicemanagement.framework.server.summaryserver.integration.aplus.summary.SSBiDataCollector";

    /**
     * Computed once, when the class is initialised, by calling the util API for the server home,
     * so that API must be ready before this class is first initialised; the path is webapps,
     * DesktopCentral and aplus_data under that home.
     */
    public static final String APLUS_DATA_PATH = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "aplus_data";
}
