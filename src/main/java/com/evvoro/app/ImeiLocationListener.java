/*
 * Serves as a Volley error listener and a Play services task listener for ImeiLogin. It forwards
 * login errors, location settings checks and current-location lookups. kind decides which success
 * and failure handler runs, but onErrorResponse ignores it.
 */
package com.evvoro.app;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class ImeiLocationListener implements Response.ErrorListener, OnSuccessListener, OnFailureListener {
    public final int kind;
    public final ImeiLogin login;

    public ImeiLocationListener(ImeiLogin imeiLogin, int kind) {
        this.kind = kind;
        this.login = imeiLogin;
    }

    /**
     * Every kind forwards Volley errors to onLoginErrorResponse, so one instance can be the login
     * error listener whatever its kind.
     */
    @Override // Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        ImeiLogin imeiLogin = this.login;
        ImeiLogin.onLoginErrorResponse(imeiLogin, error);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // Only kind 2 reaches onLocationSettingsFailure. All others, kind 1 included, reach
        // onCurrentLocationFailure.
        switch (this.kind) {
            case 2: {
                ImeiLogin imeiLogin = this.login;
                ImeiLogin.onLocationSettingsFailure(imeiLogin, exc);
                return;
            }
            default: {
                ImeiLogin imeiLogin = this.login;
                ImeiLogin.onCurrentLocationFailure(imeiLogin, exc);
                return;
            }
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // Only kind 1 casts the result to LocationSettingsResponse, and other kinds cast it to
        // Location, so the task's result type must match the kind.
        switch (this.kind) {
            case 1: {
                ImeiLogin imeiLogin = this.login;
                LocationSettingsResponse settingsResponse = (LocationSettingsResponse) obj;
                ImeiLogin.onLocationSettingsSuccess(imeiLogin, settingsResponse);
                return;
            }
            default: {
                ImeiLogin imeiLogin = this.login;
                ImeiLogin.onCurrentLocationReceived(imeiLogin, (Location) obj);
                return;
            }
        }
    }
}
