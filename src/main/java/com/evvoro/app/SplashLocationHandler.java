/*
 * Serves the Splash screen as four callbacks at once: a Volley JSON listener and error listener
 * for the device lookup, and Play services task success and failure listeners for location. Each
 * callback forwards to exactly one Splash method. Only onSuccess uses kind, either to hand on the
 * Location or to ask Splash for a single location fix.
 */
package com.evvoro.app;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public final class SplashLocationHandler implements Response.Listener<JSONObject>, Response.ErrorListener, OnSuccessListener, OnFailureListener {

    public final int kind;
    public final Splash act;

    public SplashLocationHandler(Splash act,int kind) {
        this.kind=kind;
        this.act=act;
    }

    @Override public void onErrorResponse(VolleyError error) {
       act.onDeviceLookupError(error);
    }

    @Override
    public void onFailure(Exception e) {
    act.onLocationFixFailed(e);
    }

    @Override
    public void onResponse(JSONObject response) {
    act.onDeviceLookupResponse(response);
    }

    @Override
    public void onSuccess(Object ob) {
        switch (kind){
            // Kind 2 expects a Location; every other value expects a LocationSettingsResponse for
            // the settings request.
            case 2:
                act.onLocationFix((Location)ob);
                return;
            default:
                // The settings result object is not used here; success alone triggers the fix
                // request.
                act.requestSingleLocationFix();
                return;
        }
    }
}
