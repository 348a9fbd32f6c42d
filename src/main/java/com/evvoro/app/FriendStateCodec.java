/*
 * Converts friend IDs and pending friend changes between collections and strings, using a
 * dash-joined ID list and a JSON object that maps each ID to a boolean. Every method runs IDs
 * through normalizeId, so anything that is not a positive decimal number is dropped. Results keep
 * insertion order with duplicates removed. overlayPending merges an accepted ID list with the
 * pending flags into one set.
 */
package com.evvoro.app;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONObject;

final class FriendStateCodec {

    private FriendStateCodec() {
    }

    /**
     * Accepts only ASCII digits that parse to a positive long and returns the trimmed text.
     * Examples: " 042 " gives "042" (leading zero kept, so it differs from "42"); "0", "-5", "1a"
     * and a number too large for a long all give "".
     */
    public static String normalizeId(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return "";
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if (ch < '0' || ch > '9') return "";
        }
        try {
            return Long.parseLong(trimmed) > 0L ? trimmed : "";
        } catch (NumberFormatException ignored) {
            return "";
        }
    }

    /**
     * Example: "12-abc-12-7" gives {12, 7}, because invalid parts are skipped and repeats
     * collapse.
     */
    public static LinkedHashSet<String> decodeIds(String encoded) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (encoded == null || encoded.trim().isEmpty()) return ids;
        for (String part : encoded.split("-")) {
            String normalized = normalizeId(part);
            if (!normalized.isEmpty()) ids.add(normalized);
        }
        return ids;
    }

    /**
     * Invalid IDs are dropped and duplicates collapse before joining with '-'; a null iterable
     * gives "".
     */
    public static String encodeIds(Iterable<String> ids) {
        StringBuilder builder = new StringBuilder();
        if (ids == null) return "";
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String id : ids) {
            String value = normalizeId(id);
            if (!value.isEmpty()) normalized.add(value);
        }
        for (String id : normalized) {
            if (builder.length() > 0) builder.append('-');
            builder.append(id);
        }
        return builder.toString();
    }

    /**
     * Booleans are kept as they are. Numbers become true when their int value is non-zero, so 0.5
     * becomes false. Strings count only if they are "true"/"1" or "false"/"0", ignoring case and
     * spaces; other values are dropped. Text that is not a JSON object yields an empty map.
     */
    public static LinkedHashMap<String, Boolean> decodePending(String encoded) {
        LinkedHashMap<String, Boolean> pending = new LinkedHashMap<>();
        if (encoded == null || encoded.trim().isEmpty()) return pending;

        try {
            JSONObject json = new JSONObject(encoded);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String rawId = keys.next();
                String id = normalizeId(rawId);
                if (id.isEmpty()) continue;
                Object value = json.opt(rawId);
                if (value instanceof Boolean) pending.put(id, (Boolean) value);
                else if (value instanceof Number) pending.put(id, ((Number) value).intValue() != 0);
                else if (value instanceof String) {
                    String text = ((String) value).trim();
                    if ("true".equalsIgnoreCase(text) || "1".equals(text)) pending.put(id, true);
                    else if ("false".equalsIgnoreCase(text) || "0".equals(text)) pending.put(id, false);
                }
            }
        } catch (Exception ignored) {
        }
        return pending;
    }

    /**
     * Invalid IDs and null flags are skipped, and a null map encodes as "{}".
     */
    public static String encodePending(Map<String, Boolean> pending) {
        JSONObject json = new JSONObject();
        if (pending == null) return json.toString();
        for (Map.Entry<String, Boolean> entry : pending.entrySet()) {
            String id = normalizeId(entry.getKey());
            if (!id.isEmpty() && entry.getValue() != null) {
                try {
                    json.put(id, entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        return json.toString();
    }

    /**
     * Starts from the valid accepted IDs; each pending true then adds its ID and any other flag
     * removes it. Example: accepted {1, 2} with pending {2: false, 3: true} gives {1, 3}.
     */
    public static LinkedHashSet<String> overlayPending(Iterable<String> accepted,
                                                       Map<String, Boolean> pending) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (accepted != null) {
            for (String entry : accepted) {
                String id = normalizeId(entry);
                if (!id.isEmpty()) result.add(id);
            }
        }
        if (pending != null) {
            for (Map.Entry<String, Boolean> entry : pending.entrySet()) {
                String id = normalizeId(entry.getKey());
                if (id.isEmpty()) continue;
                if (Boolean.TRUE.equals(entry.getValue())) result.add(id);
                else result.remove(id);
            }
        }
        return result;
    }
}
