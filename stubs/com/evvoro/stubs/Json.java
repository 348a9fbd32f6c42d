// Stands for the JSON handling of the app's REST backend (stubs/): reads request bodies into
// Map/List/String/Long/Double/Boolean/null and writes answers back, through Gson.
package com.evvoro.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

final class Json {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Json() {
    }

    /** Parses one JSON value; throws IllegalArgumentException on anything malformed. */
    static Object parse(String text) {
        try {
            return GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("malformed JSON", e);
        }
    }

    static String write(Object v) {
        return GSON.toJson(v);
    }

    /** Builds a map from alternating keys and values, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
