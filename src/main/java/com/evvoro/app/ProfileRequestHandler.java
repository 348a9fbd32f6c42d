/*
 * Volley listener pair for the creator media request that keeps two flags from when the request
 * was made and hands them, in the same order, to My_Profile on success or on failure.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ProfileRequestHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final My_Profile profile;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ProfileRequestHandler(My_Profile profile, boolean firstFlag, boolean secondFlag) {
        this.profile = profile;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void onResponse(JSONObject obj) {
        profile.onCreatorMediaLoaded(firstFlag, secondFlag, obj);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        profile.onCreatorMediaError(firstFlag, secondFlag, error);
    }
}
