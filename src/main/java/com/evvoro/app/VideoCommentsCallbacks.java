/*
 * Reports Volley results for comment requests back to VideoCommentsSheet; the listener is typed to
 * JSONObject, so responses arrive without a cast.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class VideoCommentsCallbacks implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final int action;
    public final VideoCommentsSheet sheet;

    public VideoCommentsCallbacks(VideoCommentsSheet sheet, int action) {
        this.action = action;
        this.sheet = sheet;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Errors are split by action: 1 goes to the create handler, 2 to the load handler, and 0
        // or any other value to the moderate handler.
        switch (this.action) {
            case 1:
                this.sheet.handleCreateError(error);
                return;
            case 2:
                this.sheet.handleLoadError(error);
                return;
            // Moderation errors are the fallback, so any action other than 1 or 2 ends up here.
            default:
                this.sheet.handleModerateError(error);
                return;
        }
    }

    @Override
    public final void onResponse(JSONObject obj) {
        // Success ignores action and always goes to onCommentCreated.
        this.sheet.onCommentCreated(obj);
    }
}
