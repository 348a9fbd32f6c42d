package com.evvoro.app;

import android.view.View;

/**
 * Click handler for the profile editing screen, with kind choosing the button action.
 */
public final class EditProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final Edit_Profile profile;

    public EditProfileClickListener(Edit_Profile profile, int kind) {
        this.kind = kind;
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: Edit_Profile.onSaveClick(profile, v); break;
            case 1: Edit_Profile.onCancelClick(profile, v); break;
            case 2: Edit_Profile.onResetClick(profile, v); break;
            case 3: Edit_Profile.onPhotoClick(profile, v); break;
            case 4: Edit_Profile.onNameClick(profile, v); break;
            // Kinds above 4, and any other unlisted kind, act as back.
            default: Edit_Profile.onBackClick(profile, v); break;
        }
    }
}
