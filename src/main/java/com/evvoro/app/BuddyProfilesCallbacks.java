package com.evvoro.app;

import android.view.View;

import org.json.JSONObject;

/**
 * Photo clicks, window inset changes and both outcomes of the more-creators request all go to one
 * Buddy_Profiles.
 */
public final class BuddyProfilesCallbacks implements CreatorProfilePhotoAdapter.Listener, q0.t_2, n5.p_2, n5.o_2 {
    public final Buddy_Profiles profiles;

    public BuddyProfilesCallbacks(Buddy_Profiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onErrorResponse(n5.t_2 error) {
        Buddy_Profiles.onMoreCreatorsFailed(this.profiles, error);
    }

    @Override
    public final void onPhotoClicked(String str) {
        Buddy_Profiles.showPhotoFor(this.profiles, str);
    }

    @Override
    public final void onResponse(Object obj) {
        Buddy_Profiles.onMoreCreatorsLoaded(this.profiles, (JSONObject) obj);
    }

    @Override
    public final q0.d2_2 z(View view, q0.d2_2 insets) {
        // Returns the handler's insets unchanged, so applyInsetsFor alone decides what is passed
        // on.
        return Buddy_Profiles.applyInsetsFor(this.profiles, view, insets);
    }
}
