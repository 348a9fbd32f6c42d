package com.evvoro.app;

import android.location.Location;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public final class SplashLocationHandler implements n5.p_2, n5.o_2, OnSuccessListener, OnFailureListener {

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

    @Override public void onErrorResponse(n5.t_2 error) {
       Splash.onVideoFetchError(act, error);
    }

    @Override
    public void onFailure(Exception e) {
    Splash.getAndSendLocationAddress(act, e);
    }

    @Override
    public void onResponse(Object response) {
    Splash.onVideoFetchResponse(act, (JSONObject) response);
    }

    @Override
    public void onSuccess(Object ob) {
        switch (kind){
            // Kind 2 expects a Location; every other value expects an h8.f_2 for the settings
            // request.
            case 2:
                Splash.getAndSendLocation(act, (Location)ob);
                return;
            default:
                Splash.buildLocationSettingRequest(act, (h8.f_2)ob);
                return;
        }
    }
}
