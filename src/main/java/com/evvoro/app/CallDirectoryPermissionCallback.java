/*
 * Handles a refused call permission for CallDirectoryActivity, choosing between two dialogs. While
 * the system still allows a rationale, it explains why the microphone is needed (or the camera and
 * microphone for a video request) and offers a retry with the same request code. Otherwise it
 * shows a custom dialog with steps and a button that opens this app's system settings page.
 * Neither dialog can be cancelled by tapping outside it. The static helpers take the callback as a
 * parameter to reach its activity. A grant needs no action here.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class CallDirectoryPermissionCallback implements PermissionManager.PermissionCallback {
    /**
     * Decides between video and audio wording and is reused unchanged when the request is retried.
     */
    final int requestCode;
    final CallDirectoryActivity activity;

    public CallDirectoryPermissionCallback(CallDirectoryActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
        boolean shouldShowRationale = PermissionManager.shouldShowCallPermissionRationale(this.activity, this.requestCode);
        boolean videoRequest = PermissionManager.isVideoCallPermissionRequest(this.requestCode);
        // A rationale is allowed, so asking again can still show the system prompt. The dialog
        // returns early so the settings dialog is not also shown.
        if (shouldShowRationale) {
            new AlertDialog.Builder(this.activity)
                    .setTitle(videoRequest
                            ? R.string.karma_legacy_camera_microphone_permissions_title
                            : R.string.karma_legacy_microphone_permission_title)
                    .setMessage(videoRequest
                            ? R.string.karma_legacy_camera_microphone_permission_rationale
                            : R.string.karma_legacy_microphone_permission_rationale)
                    .setPositiveButton(R.string.karma_gift_retry, new DialogClickListener(this, this.requestCode, 1))
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(3))
                    .setCancelable(false)
                    .show();
            return;
        }

        // The system will no longer prompt, so only the settings page can change the permission.
        // The null root is fine because the dialog supplies the container.
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View dialogView = inflater.inflate(R.layout.dialog_permission, null);
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
        dialogMessage.setText(videoRequest
                ? R.string.karma_legacy_camera_microphone_settings_steps
                : R.string.karma_legacy_microphone_settings_steps);

        AlertDialog permissionDialog = new AlertDialog.Builder(this.activity)
                .setView(dialogView)
                .setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 2))
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(4))
                .setCancelable(false)
                .create();

        // AlertDialog creates its buttons only when shown, so styling them has to wait for the
        // on-show callback.
        permissionDialog.setOnShowListener(new DialogShowListener(this, permissionDialog, 0));

        permissionDialog.show();
    }

    /**
     * getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling it a
     * second time.
     */
    static void styleDialogButtons(CallDirectoryPermissionCallback callback, AlertDialog permissionDialog,
                                   DialogInterface dialogInterface) {
        TextView positiveButton = permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextView negativeButton = permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        float textSize = callback.activity.getResources().getDimension(R.dimen.karma_text_emphasis);
        Typeface iBMPlexSansRegular = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        positiveButton.setTypeface(iBMPlexSansRegular);
        negativeButton.setTypeface(iBMPlexSansRegular);
    }

    /**
     * A "package" URI with the app's own package name opens that app's details screen, where
     * permissions can be granted.
     */
    static void openAppSettings(CallDirectoryPermissionCallback callback, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", callback.activity.getPackageName(), null));
        callback.activity.startActivity(intent);
    }

    /**
     * Repeats the request with the code captured when the rationale dialog was built.
     */
    static void retryPermissionRequest(CallDirectoryPermissionCallback callback, int requestCode,
                                       DialogInterface dialog, int which) {
        PermissionManager.requestCallPermissions(callback.activity, requestCode);
    }

    /** Cancel on the rationale dialog. */
    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Cancel on the settings dialog. */
    static void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
