/*
 * Handles the result of call permission requests made from the profile screen. A grant needs no
 * action here; a denial opens a non-cancellable dialog whose instructions depend on the request
 * code, with buttons to open the app's settings page or dismiss.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

class PermissionResultCallback implements PermissionManager.PermissionCallback {
    final int requestCode;
    final Buddy_Profiles buddyProfiles;

    public PermissionResultCallback(Buddy_Profiles buddyProfiles, int requestCode) {
        this.buddyProfiles = buddyProfiles;
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {
        // Video call request codes get the camera-and-microphone instructions, others the
        // microphone-only ones.
        boolean video = PermissionManager.isVideoCallPermissionRequest(requestCode);
        AlertDialog.Builder b = new AlertDialog.Builder(buddyProfiles);
        b.setTitle(R.string.karma_legacy_permission_required);
        b.setMessage(video
                ? R.string.karma_legacy_camera_microphone_settings_steps
                : R.string.karma_legacy_microphone_settings_steps);
        b.setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 1));
        b.setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(2));
        b.setCancelable(false);
        b.show();
    }

    /**
     * Opens the system details page for this app's package, where the permissions can be granted.
     */
    static void onConfirmClicked(PermissionResultCallback callback, DialogInterface d, int w) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", callback.buddyProfiles.getPackageName(), null));
        callback.buddyProfiles.startActivity(intent);
    }

    static void onCancelClicked(DialogInterface d, int w) {
        d.dismiss();
    }
}
