/*
 * Lets one object serve Buddy_Profiles as photo-click listener, window-insets listener and Volley
 * success and error listener, forwarding each callback to the matching Buddy_Profiles method. The
 * Volley pair handles the request for more creators, and a response is cast to JSONObject, so the
 * request it is attached to must deliver one.
 */
package com.evvoro.app;

import android.view.View;

import org.json.JSONObject;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class BuddyProfilesCallbacks implements CreatorProfilePhotoAdapter.Listener, OnApplyWindowInsetsListener, Response.Listener, Response.ErrorListener {
    public final Buddy_Profiles profiles;

    public BuddyProfilesCallbacks(Buddy_Profiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.profiles.onMoreCreatorsFailed(error);
    }

    @Override
    public final void onPhotoClicked(String str) {
        this.profiles.showPhoto(str);
    }

    @Override
    public final void onResponse(Object obj) {
        this.profiles.onMoreCreatorsLoaded((JSONObject) obj);
    }

    /**
     * Returns whatever applyInsetsFor gives back, so whether the insets are consumed or passed on
     * is decided there.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return this.profiles.applyInsetsFor(view, insets);
    }
}
