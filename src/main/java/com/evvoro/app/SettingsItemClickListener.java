/*
 * List item listener for settings dialogs that forwards the chosen row, with the dialog it belongs
 * to, to the settings fragment. kind picks the ringtone handler or the call audio handler.
 */
package com.evvoro.app;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final SettingsActivity.SettingsFragment fragment;
    public final AlertDialog dialog;

    public SettingsItemClickListener(SettingsActivity.SettingsFragment settingsFragment, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.fragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Only kind 0 selects the ringtone path, and every other value is treated as a call audio
        // choice.
        switch (this.kind) {
            case 0:
                this.fragment.onRingtoneItemSelected(this.dialog, adapterView, view, position, id);
                return;
            default:
                this.fragment.onCallAudioItemSelected(this.dialog, adapterView, view, position, id);
                return;
        }
    }
}
