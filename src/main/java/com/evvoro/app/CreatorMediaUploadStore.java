/*
 * Persists at most one in-progress creator upload as a JSON string under a single key in private
 * SharedPreferences. save overwrites that entry. load parses it back, and updateState and clear
 * both read it first. The methods synchronize on the class lock, so within one process a
 * read-modify-write in updateState cannot interleave with another call. clear can also delete the
 * local file the record points to.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.json.JSONObject;

final class CreatorMediaUploadStore {
    private static final String PREFS = "creator_media_upload";
    private static final String KEY_CURRENT = "current";

    /**
     * Every field defaults to an empty string, except state, which starts as "preparing".
     */
    public static final class Record {
        String workId = "", idempotencyKey = "", filePath = "", filename = "", contentType = "";
        String mediaType = "", sourceMethod = "", title = "", caption = "", state = "preparing", message = "";

        /**
         * Returns null for blank input or text that does not parse as JSON. Missing keys fall back
         * to the same defaults as a new Record, so older or partial entries still load.
         */
        public static Record fromJson(String raw) {
            if (raw == null || raw.trim().isEmpty()) return null;
            try {
                JSONObject item = new JSONObject(raw);
                Record record = new Record();
                record.workId = item.optString("work_id", "");
                record.idempotencyKey = item.optString("idempotency_key", "");
                record.filePath = item.optString("file_path", "");
                record.filename = item.optString("filename", "");
                record.contentType = item.optString("content_type", "");
                record.mediaType = item.optString("media_type", "");
                record.sourceMethod = item.optString("source_method", "");
                record.title = item.optString("title", "");
                record.caption = item.optString("caption", "");
                record.state = item.optString("state", "preparing");
                record.message = item.optString("message", "");
                return record;
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Any exception from put is swallowed, which returns whatever fields were already written.
         */
        public JSONObject toJson() {
            JSONObject item = new JSONObject();
            try {
                item.put("work_id", workId);
                item.put("idempotency_key", idempotencyKey);
                item.put("file_path", filePath);
                item.put("filename", filename);
                item.put("content_type", contentType);
                item.put("media_type", mediaType);
                item.put("source_method", sourceMethod);
                item.put("title", title);
                item.put("caption", caption);
                item.put("state", state);
                item.put("message", message);
            } catch (Exception ignored) {
            }
            return item;
        }
    }

    private CreatorMediaUploadStore() {}

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is private mode. The application context is used so that the caller's context is
        // not retained.
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    public static synchronized void save(Context context, Record record) {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // load right after save therefore already sees the new record.
        prefs(context).edit().putString(KEY_CURRENT, record.toJson().toString()).apply();
    }

    public static synchronized Record load(Context context) {
        return Record.fromJson(prefs(context).getString(KEY_CURRENT, ""));
    }

    public static synchronized void clear(Context context, boolean deleteFile) {
        Record rec = load(context);
        // The result of the file delete is ignored, and the stored record is removed whether or
        // not the delete succeeded.
        if (deleteFile && rec != null && !rec.filePath.isEmpty()) {
            try {
                new File(rec.filePath).delete();
            } catch (Exception ignored) {
            }
        }
        prefs(context).edit().remove(KEY_CURRENT).apply();
    }

    /**
     * Does nothing when no record is stored. Null state or message values are stored as empty
     * strings, and all other fields are kept.
     */
    public static synchronized void updateState(Context context, String state, String message) {
        Record current = load(context);
        if (current == null) return;
        current.state = state == null ? "" : state;
        current.message = message == null ? "" : message;
        save(context, current);
    }
}
