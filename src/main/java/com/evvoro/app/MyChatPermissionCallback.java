/*
 * PermissionManager reports the result for request code rc. On denial, this class builds a dialog
 * whose text depends on whether rc was a video-call request. The positive button opens this app's
 * system details page and the negative button only dismisses. Button text size and typeface are
 * applied once the dialog is showing.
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

/**
 * Permission result callback for MyChat. Granting needs no action here; a denial points to the
 * app's settings page.
 */
final class MyChatPermissionCallback implements PermissionManager.PermissionCallback {
    final MyChat activity;
    /**
     * The request code is used only to pick the message text.
     */
    final int rc;

    MyChatPermissionCallback(MyChat activity, int rc) {
        this.activity = activity;
        this.rc = rc;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
        boolean isVideoRequest = PermissionManager.isVideoCallPermissionRequest(rc);

        // Inflate the custom layout
        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_permission, null);

        // Update message based on request type
        TextView messageTv = dialogView.findViewById(R.id.dialog_message);
        // Video requests ask for camera and microphone; all other requests ask for the microphone
        // only.
        messageTv.setText(
                isVideoRequest ? R.string.karma_legacy_camera_microphone_settings_steps
                        : R.string.karma_legacy_microphone_settings_steps);

        // Because the dialog is not cancelable, back and outside taps do not close it; only its
        // buttons do.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 6))
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(7))
                .setCancelable(false)
                .create();

        // AlertDialog.getButton returns the buttons only once show() has built the dialog,
        // so styling is done in the show listener.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 1));

        dialog.show();
    }

    static void onConfirmClicked(MyChatPermissionCallback callback, DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name makes the settings screen open on this
        // app's own details page.
        intent.setData(Uri.fromParts("package", callback.activity.getPackageName(), null));
        callback.activity.startActivity(intent);
    }

    static void onCancelClicked(DialogInterface dialogInterface, int which) {
        // Dismissing leaves the permission denied and changes nothing else.
        dialogInterface.dismiss();
    }

    static void onDialogShown(MyChatPermissionCallback callback, AlertDialog dialog, DialogInterface dialogInterface) {
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        // Set text size programmatically
        float textSize = callback.activity.getResources().getDimension(R.dimen.karma_text_emphasis);
        Typeface interMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        positiveButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                textSize);
        negativeButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                textSize);
        // Both buttons get the same medium sans-serif typeface so they match.
        positiveButton.setTypeface(interMedium);
        negativeButton.setTypeface(interMedium);
    }
}
