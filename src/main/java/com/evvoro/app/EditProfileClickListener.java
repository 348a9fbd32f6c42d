/*
 * Lets one listener class back six Edit_Profile actions: kind 0 saves, 1 to 4 open the gender,
 * call-audio, ringtone and language choices, and any other kind returns to the profile.
 */
package com.evvoro.app;

import android.view.View;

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
            case 0: profile.saveProfile(); break;
            case 1: profile.showGenderDialog(); break;
            case 2: profile.showCallAudioUsageDialog(); break;
            case 3: profile.showRingtoneDialog(); break;
            case 4: profile.openLanguageSettings(); break;
            default: profile.returnToProfile(); break;
        }
    }
}
