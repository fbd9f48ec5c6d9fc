/*
 * Uses one shared Jackson ObjectMapper. buildJson wraps serialisation errors in an unchecked
 * exception, while buildObject lets parse errors reach the caller as checked ones.
 */
package com.me.ems.summaryserver.probe.sync.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

/**
 * Objects to JSON and back, with jackson.
 */
public class ObjectConverter {

    /**
     * An ObjectMapper that is not reconfigured can be shared across threads, so one static
     * instance serves all calls.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String buildJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T buildObject(String json, Class<T> type) throws JsonProcessingException {
        return MAPPER.readValue(json, type);
    }
}
