package com.me.devicemanagement.framework.utils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Stand-in for the platform's JSON file reader: the parsed file, null when it cannot be read.
 */
public class JsonUtils {

    public static JSONObject loadJsonFile(File file) {
        try {
            return new JSONObject(Files.readString(file.toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
