/*
 * Handles the result of a call permission request made from RatingDeep. On a grant it only shows a
 * toast asking the user to tap call back again, because the call is not retried by itself. On a
 * denial it shows a non-cancelable dialog whose steps depend on whether the request included the
 * camera, with a button that opens this app's settings page.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

class RatingPermissionCallback implements PermissionManager.PermissionCallback {
    final RatingDeep deep;
    final int requestCode;

    public RatingPermissionCallback(RatingDeep deep, int requestCode) {
        this.deep = deep;
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted() {
        SafeToast.makeText(deep.getApplicationContext(),
                        R.string.karma_legacy_permission_granted_tap_call_back_again, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onPermissionDenied() {
        boolean needsCamera = PermissionManager.isVideoCallPermissionRequest(requestCode);
        new AlertDialog.Builder(deep)
                .setTitle(R.string.karma_legacy_permission_required)
                .setMessage(needsCamera
                        ? R.string.karma_legacy_camera_microphone_settings_steps
                        : R.string.karma_legacy_microphone_settings_steps)
                .setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 7))
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(8))
                .setCancelable(false)
                .show();
    }

    /**
     * Builds a "package" URI from the activity's package name, so the system opens the details
     * page for this app.
     */
    static void onConfirmClicked(RatingPermissionCallback callback, DialogInterface dialog, int which) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", callback.deep.getPackageName(), null));
        callback.deep.startActivity(intent);
    }

    static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
