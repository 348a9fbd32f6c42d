/*
 * Implements four listener types for My_Profile in one class, forwarding photo taps, Volley
 * replies and errors, and availability changes to the matching My_Profile method. Only onResponse
 * reads mode.
 */
package com.evvoro.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ProfileCallbackForwarder implements CreatorProfilePhotoAdapter.Listener, Response.Listener<JSONObject>, DndHelper.AvailabilityListener, Response.ErrorListener {
    public final int mode;
    public final My_Profile profile;

    public ProfileCallbackForwarder(My_Profile profile, int mode) {
        this.mode = mode;
        this.profile = profile;
    }

    @Override
    public void onPhotoClicked(String photoUrl) {
        profile.showCreatorPhoto(photoUrl);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Mode 1 is the wallet response, and every other mode is the server profile response.
        switch (mode) {
            case 1:
                profile.onWalletLoaded(response);
                return;
            default:
                profile.onServerProfileLoaded(response);
                return;
        }
    }

    @Override
    public void onAvailabilityChanged(boolean available, boolean temporarilyBusy) {
        // Both flags pass through in order: available first, then temporarily busy.
        profile.updateAvailabilityState(available, temporarilyBusy);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors go to the fan-name save failure handler for every mode, so a mode 1 instance
        // pairs the wallet success handler with this same error handler.
        profile.onFanNameSaveFailed(error);
    }
}
