package com.prilaren.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * One shared Jackson mapper. Unknown JSON properties are skipped, so older or newer files still
 * parse; an object without properties (CacheRecord, ReportPayload) is written as {}.
 */
public class JsonUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public static <T> T readValue(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public static <T> T readValue(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    /**
     * Returns null for null or unparsable text.
     */
    public static <T> T readTypedValue(String json, TypeReference<T> type) {
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String serialize(Object value) {
        return writeValueAsString(value);
    }

    public static String toJson(Object value) {
        return writeValueAsString(value);
    }

    /**
     * Returns null when the value cannot be serialized.
     */
    public static String writeValueAsString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
