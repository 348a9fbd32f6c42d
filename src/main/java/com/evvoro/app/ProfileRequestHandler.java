package com.evvoro.app;

import org.json.JSONObject;

/**
 * Both flags reach the success handler and the error handler alike, so both paths see the values
 * fixed at construction.
 */
public final class ProfileRequestHandler implements n5.p_2, n5.o_2 {
    public final My_Profile profile;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ProfileRequestHandler(My_Profile profile, boolean firstFlag, boolean secondFlag) {
        this.profile = profile;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void onResponse(Object obj) {
        My_Profile.onCreatorMediaLoaded(profile, firstFlag, secondFlag, (JSONObject) obj);
    }

    @Override
    public void onErrorResponse(n5.t_2 error) {
        My_Profile.onCreatorMediaError(profile, firstFlag, secondFlag, error);
    }
}
