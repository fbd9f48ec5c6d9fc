package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

/**
 * Stand-in for the platform's server utilities: the persistence service, and the server's role
 * from conf/server_properties.conf (server_type summary or probe; OP: not a cloud install).
 */
public class SyMUtil {
    private static final Persistence PERSISTENCE = new Persistence();

    public static Persistence getPersistence() {
        return PERSISTENCE;
    }

    public static boolean isSummaryServer() {
        return EMSServerUtil.isMatchingServerType("summary");
    }

    public static boolean isSummaryServerOP() {
        return isSummaryServer() && !CustomerInfoUtil.isSAS();
    }

    public static boolean isProbeServerOP() {
        return EMSServerUtil.isMatchingServerType("probe") && !CustomerInfoUtil.isSAS();
    }
}
