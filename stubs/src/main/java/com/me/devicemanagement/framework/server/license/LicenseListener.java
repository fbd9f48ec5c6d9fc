package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for the platform's licence listener: told when the licence changes.
 */
public interface LicenseListener {
    void licenseChanged(LicenseEvent licenseEvent);
}
