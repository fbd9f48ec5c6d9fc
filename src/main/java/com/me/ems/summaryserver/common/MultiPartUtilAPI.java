package com.me.ems.summaryserver.common;

import com.adventnet.iam.security.UploadedFileItem;

import java.util.Map;

/**
 * Probe pushes carry a user ID and uploaded files. Summary server pushes come in two overloads,
 * with or without query parameters. Every push returns its result as a String, and only the
 * summary server variants declare a checked exception.
 */
public interface MultiPartUtilAPI {
    /**
     * Push Multipart to given probe
     * @param userID - UserID
     * @param url - API URL
     * @param methodName - Method Name
     * @param multiPartKeysAndValues - Multipart , Key-Value and File
     * @param headers - Headers for the API call
     * @param fileItems - Uploaded files for the API call
     * @return {@link String}
     */
    String pushMultiPartToProbe(Long userID, String url, String methodName, Map<String, Object> multiPartKeysAndValues, Map<String, Object> headers, Map<String, UploadedFileItem> fileItems);

    /**
     * Push Multipart to given SummaryServer
     * @param url - API URL
     * @param methodName - Method Name
     * @param multiPartKeysAndValues - Multipart , Key-Value and File
     * @param headers - Headers for the API call
     * @param queryParams - Query Parms for API call
     * @return {@link String}
     * @throws Exception - Ignore Exception
     */
    String pushMultiPartToSummaryServer(String url, String methodName, Map<String, Object> multiPartKeysAndValues, Map<String, Object> headers, Map<String, Object> queryParams) throws Exception;

    /**
     * Push Multipart to given SummaryServer
     * @param url - API URL
     * @param methodName - Method Name
     * @param multiPartKeysAndValues - Multipart , Key-Value and File
     * @param headers - Headers for the API call
     * @return {@link String}
     * @throws Exception - Ignore Exception
     */
    String pushMultiPartToSummaryServer(String url, String methodName, Map<String, Object> multiPartKeysAndValues, Map<String, Object> headers) throws Exception;
}
