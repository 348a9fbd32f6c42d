package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener for the Edit_Profile requests. Responses go to
 * onVideoSettingsLoaded; errors are routed by kind.
 */
public final class ProfileResponseListener implements Response.ErrorListener, Response.Listener<JSONObject> {

    static final int KIND_SAVE = 0;

    public final Edit_Profile profile;
    public final int kind;

    public ProfileResponseListener(Edit_Profile profile, int kind) {
        this.profile = profile;
        this.kind = kind;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only the video-settings read registers this as its success listener; the save's
        // success carries the sent values (KarmaTaskCallback).
        profile.onVideoSettingsLoaded(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (kind == KIND_SAVE) {
            profile.onProfileSaveError(error);
        } else {
            profile.onVideoSettingsError(error);
        }
    }
}
