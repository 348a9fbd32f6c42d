package com.evvoro.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Item click listener for the Edit_Profile selection dialogs; picks the
 * Edit_Profile handler by kind and passes the dialog along.
 */
public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {

    static final int KIND_CALL_AUDIO = 0;
    static final int KIND_RINGTONE = 1;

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
            case KIND_CALL_AUDIO:
                profile.onCallAudioUsageItemClick(listener, parent, view, position, id);
                return;
            case KIND_RINGTONE:
                profile.onRingtoneItemClick(listener, parent, view, position, id);
                return;
            // Kinds other than KIND_CALL_AUDIO and KIND_RINGTONE, such as 2, all go to the gender
            // handler.
            default:
                profile.onGenderItemClick(listener, parent, view, position, id);
                return;
        }
    }
}
