package com.me.devicemanagement.onpremise.tools.backuprestore.util;

import java.io.File;

/**
 * Stand-in for the platform's backup and restore helper: it tells the persistence layer where the
 * server's database lies, the db folder of the server home.
 */
public class BackupRestoreUtil {
    private static String dbHome;

    public static void setDBHome() {
        dbHome = new File(System.getProperty("server.home"), "db").getAbsolutePath();
    }

    public static String getDBHome() {
        if (dbHome == null) {
            setDBHome();
        }
        return dbHome;
    }
}
