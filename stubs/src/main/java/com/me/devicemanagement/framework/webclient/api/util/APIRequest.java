package com.me.devicemanagement.framework.webclient.api.util;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the platform's API request: the servlet request and its parameters (query
 * parameters and body keys by lower-case name, plus the calling user's loginid and userid), as
 * APIRequestExample builds them.
 */
public class APIRequest {
    private final HttpServletRequest httpServletRequest;
    private final HashMap parameterList;

    public APIRequest(HttpServletRequest httpServletRequest, HashMap parameterList) {
        this.httpServletRequest = httpServletRequest;
        this.parameterList = parameterList;
    }

    public HashMap getParameterList() {
        return parameterList;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }
}
