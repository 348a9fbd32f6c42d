package com.evvoro.app;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * OnShowListener for the Edit_Profile selection dialogs; carries the dialog
 * in the {@code listener} slot and routes by kind.
 */
public final class ProfileDialogShowListener implements DialogInterface.OnShowListener {

    static final int KIND_CALL_AUDIO = 0;
    static final int KIND_RINGTONE = 1;

    public final int kind;
    public final Edit_Profile profile;
    public final AlertDialog listener;

    /**
     * listener is forwarded unchanged; the DialogInterface comes separately from the framework in
     * onShow.
     */
    public ProfileDialogShowListener(Edit_Profile profile, AlertDialog listener, int kind) {
        this.profile = profile;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case KIND_CALL_AUDIO:
                profile.onCallAudioUsageDialogShown(listener, dialog);
                return;
            case KIND_RINGTONE:
                profile.onRingtoneDialogShown(listener, dialog);
                return;
            // Kinds other than 0 and 1 go to the gender handler, the same numbering as
            // ProfileItemClickListener.
            default:
                profile.onGenderDialogShown(listener, dialog);
                return;
        }
    }
}
