package com.evvoro.app;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public final class SplashLocationHandler implements Response.Listener<JSONObject>, Response.ErrorListener, OnSuccessListener, OnFailureListener {

    /**
     * Only onSuccess reads kind; the response, error and failure callbacks behave the same for
     * every kind.
     */
    public final int kind;
    public final Splash act;

    public SplashLocationHandler(Splash act,int kind) {
        this.kind=kind;
        this.act=act;
    }

    @Override public void onErrorResponse(VolleyError error) {
       Splash.onVideoFetchError(act, error);
    }

    @Override
    public void onFailure(Exception e) {
    Splash.getAndSendLocationAddress(act, e);
    }

    @Override
    public void onResponse(JSONObject response) {
    Splash.onVideoFetchResponse(act, response);
    }

    @Override
    public void onSuccess(Object ob) {
        switch (kind){
            // Kind 2 expects a Location; every other value expects a LocationSettingsResponse for
            // the settings request.
            case 2:
                Splash.getAndSendLocation(act, (Location)ob);
                return;
            default:
                Splash.buildLocationSettingRequest(act, (LocationSettingsResponse)ob);
                return;
        }
    }
}
