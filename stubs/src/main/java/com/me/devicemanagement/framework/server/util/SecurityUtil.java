package com.me.devicemanagement.framework.server.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the platform's request security helper: only the request URI normalization.
 */
public class SecurityUtil {

    /** The request URI with "." and ".." segments resolved. */
    public static String getNormalizedRequestURI(HttpServletRequest request) {
        return URI.create(request.getRequestURI()).normalize().getRawPath();
    }
}
