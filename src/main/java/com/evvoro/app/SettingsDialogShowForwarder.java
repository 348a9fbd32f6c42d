/*
 * Show listener that, when an AlertDialog is shown, asks the settings fragment to set up that
 * dialog's list, passing both the stored dialog and the shown interface.
 */
package com.evvoro.app;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class SettingsDialogShowForwarder implements DialogInterface.OnShowListener {
    public final int mode;
    public final SettingsActivity.SettingsFragment fragment;
    public final AlertDialog dialog;

    public SettingsDialogShowForwarder(SettingsActivity.SettingsFragment fragment, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Mode 0 sets up the ringtone list and every other value the call audio list.
        switch (mode) {
            case 0:
                fragment.setupRingtoneListView(dialog, dialogInterface);
                break;
            default:
                fragment.setupCallAudioListView(dialog, dialogInterface);
                break;
        }
    }
}
