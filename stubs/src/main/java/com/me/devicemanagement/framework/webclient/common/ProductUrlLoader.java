package com.me.devicemanagement.framework.webclient.common;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's product settings: the java properties file conf/product.conf
 * under the server home, read on each call (null when the file cannot be read).
 */
public class ProductUrlLoader {

    private static final Logger LOGGER = Logger.getLogger(ProductUrlLoader.class.getName());
    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        try {
            String path = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "product.conf";
            return FileAccessUtil.readProperties(path).getProperty(key);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Product settings not readable", e);
            return null;
        }
    }
}
