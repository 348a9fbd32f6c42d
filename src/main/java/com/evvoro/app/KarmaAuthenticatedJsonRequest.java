/*
 * Adds a bearer token, the environment name and a JSON Accept header to every send of a Volley
 * JSON request, and turns off response caching.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class KarmaAuthenticatedJsonRequest extends JsonObjectRequest {
    private final String bearerToken;

    public KarmaAuthenticatedJsonRequest(
            int method,
            String url,
            JSONObject body,
            String token,
            Response.Listener<JSONObject> success,
            Response.ErrorListener failure) {
        super(method, url, body, success, failure);
        // Trimmed once here; a null token throws NullPointerException at construction.
        bearerToken = token.trim();
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so these three headers are all that gets sent.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + bearerToken);
        headers.put("X-Karma-Environment", KarmaEnvironment.NAME);
        headers.put("Accept", "application/json");
        return headers;
    }
}
