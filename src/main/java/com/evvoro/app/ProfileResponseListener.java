package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Success and error listener for the Edit_Profile requests. Responses go to
 * onProfileResponse; errors are routed by kind.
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
        // Both kinds share this success path; only the error path depends on kind.
        Edit_Profile.onProfileResponse(profile, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (kind == KIND_SAVE) {
            Edit_Profile.onProfileSaveError(profile, error);
        } else {
            Edit_Profile.onProfileDataReadError(profile, error);
        }
    }
}
