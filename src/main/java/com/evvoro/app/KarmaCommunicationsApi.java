/*
 * Sends authenticated Volley JSON requests under the communications v1 path of the backend base
 * URL. get and post both go through enqueue, which reads the stored TOKEN_1 token, builds the URL
 * and adds the request to the shared queue. A missing token fails at once without a network call.
 * Every request carries REQUEST_TAG, so they can all be cancelled together through the queue, and
 * each is tried only once with a 12 second timeout.
 */
package com.evvoro.app;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

final class KarmaCommunicationsApi {
    static final String REQUEST_TAG = "KARMA_COMMUNICATIONS";
    private static final String API_ROOT = "communications/v1/";
    private static final int TIMEOUT_MS = 12_000;

    private KarmaCommunicationsApi() {
    }

    public static String authToken(Context context) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("TOKEN_1", "");
        return token == null ? "" : token.trim();
    }

    public static String currentUserId(Context context) {
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("USER_ID", "");
        return userId == null ? "" : userId.trim();
    }

    public static void get(Context context, String endpoint, Success success, Failure failure) {
        // 0 and 1 are Volley's GET and POST method values.
        enqueue(context, 0, endpoint, null, success, failure);
    }

    public static void post(Context context, String endpoint, JSONObject body, Success success, Failure failure) {
        enqueue(context, 1, endpoint, body, success, failure);
    }

    /**
     * Form-encodes a single value for a query string, with null treated as ""; for example "a b&c"
     * becomes "a+b%26c".
     */
    public static String queryValue(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void enqueue(
            Context context,
            int method,
            String endpoint,
            JSONObject body,
            Success success,
            Failure failure
    ) {
        Context app = appContext(context);
        String token = authToken(app);
        // Failure is called right away on the caller's thread, before any request exists, so
        // callers must handle a failure that arrives inside this call.
        if (token.isEmpty()) {
            failure.onErrorResponse(new VolleyError());
            return;
        }
        // Removes one leading slash, so "/threads" and "threads" give the same URL.
        String normalizedEndpoint = endpoint.startsWith("/") ? endpoint.substring(1) : endpoint;
        String url = KarmaEnvironment.DJANGO_BASE_URL + API_ROOT + normalizedEndpoint;
        JsonObjectRequest request = new KarmaAuthenticatedJsonRequest(
                method, url, body, token, success, failure);
        request.setTag(REQUEST_TAG);
        // Zero retries makes the timeout the total time allowed for one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.requestQueue().add(request);
    }

    /**
     * Uses the application context so the request path does not hold on to an activity; the given
     * context is the fallback when that is null.
     */
    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }

    /**
     * Narrows Volley's generic listener to this API, so callers can pass a lambda.
     */
    public interface Success extends Response.Listener<JSONObject> {
        @Override
        void onResponse(JSONObject response);
    }

    public interface Failure extends Response.ErrorListener {
        @Override
        void onErrorResponse(VolleyError error);
    }
}
