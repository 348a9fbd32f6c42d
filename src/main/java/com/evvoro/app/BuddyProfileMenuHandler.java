/*
 * One object that serves three callback roles on different screens, each forwarding the same
 * captured target and bottomSelfTab. A bottom navigation selection goes to KarmaBottomNavigation,
 * a Volley error goes to the Buddy_Profiles screen, and a Volley response goes to
 * CallDirectoryActivity. The error and response paths cast outer, so each works only when outer is
 * that particular screen.
 */
package com.evvoro.app;

import android.app.Activity;
import android.view.MenuItem;

import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationBarView;

public final class BuddyProfileMenuHandler implements NavigationBarView.OnItemSelectedListener,Response.ErrorListener,Response.Listener {
    public final int target;
    public final boolean bottomSelfTab;
    public final Activity outer;

    public BuddyProfileMenuHandler(int target, boolean bottomSelfTab, Activity outer) {
        this.target        = target;
        this.bottomSelfTab = bottomSelfTab;
        this.outer         = outer;
    }

    /**
     * Sets the same state as the other constructor, with the activity first; both only store the
     * three values.
     */
    public BuddyProfileMenuHandler(AppCompatActivity outer, int target, boolean bottomSelfTab) {
        this.outer         = outer;
        this.target        = target;
        this.bottomSelfTab = bottomSelfTab;
    }

    @Override public boolean onNavigationItemSelected(MenuItem item) {
        return KarmaBottomNavigation.onNavItemSelected(target,bottomSelfTab, outer, item);
    }

    @Override public void onErrorResponse(VolleyError error) {
        ((Buddy_Profiles) outer).onCreatorMediaError(target, bottomSelfTab, error);
    }

    @Override public void onResponse(Object response) {
        CallDirectoryActivity.onDirectoryResponse((CallDirectoryActivity) outer, target, bottomSelfTab, (JSONObject) response);
    }
}
