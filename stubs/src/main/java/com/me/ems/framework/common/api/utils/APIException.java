package com.me.ems.framework.common.api.utils;

/**
 * Stand-in for the platform's API error: an error code and its message.
 */
public class APIException extends Exception {
    private final String errorCode;
    private final String errorMsg;

    public APIException(String errorCode, String errorMsg) {
        super(errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
