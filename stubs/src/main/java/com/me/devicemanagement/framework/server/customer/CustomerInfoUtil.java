package com.me.devicemanagement.framework.server.customer;

import com.me.devicemanagement.framework.server.util.EMSServerUtil;

/**
 * Stand-in for the platform's customer info: a cloud install when conf/server_properties.conf
 * has is_cloud=true.
 */
public class CustomerInfoUtil {

    public static boolean isSAS() {
        return Boolean.parseBoolean(EMSServerUtil.getServerProperties().getProperty("is_cloud"));
    }
}
