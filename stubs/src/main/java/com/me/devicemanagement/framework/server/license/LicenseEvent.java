package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for the platform's licence change event (a type only: its listeners read nothing of it).
 */
public class LicenseEvent {
}
