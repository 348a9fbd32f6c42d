package com.evvoro.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Item click listener for the Edit_Profile selection dialogs; picks the
 * Edit_Profile handler by kind and passes the dialog along.
 */
public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {

    static final int KIND_COUNTRY = 0;
    static final int KIND_STATE = 1;

    public final int kind;
    public final Edit_Profile profile;
    public final AlertDialog listener;

    /**
     * listener is forwarded unchanged to whichever handler kind selects; this class never reads
     * it.
     */
    public ProfileItemClickListener(Edit_Profile profile, AlertDialog listener, int kind) {
        this.profile = profile;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case KIND_COUNTRY:
                Edit_Profile.onCountryItemClick(profile, listener, parent, view, position, id);
                return;
            case KIND_STATE:
                Edit_Profile.onStateItemClick(profile, listener, parent, view, position, id);
                return;
            // Kinds other than KIND_COUNTRY and KIND_STATE, such as 2, all go to the city handler.
            default:
                Edit_Profile.onCityItemClick(profile, listener, parent, view, position, id);
                return;
        }
    }
}
