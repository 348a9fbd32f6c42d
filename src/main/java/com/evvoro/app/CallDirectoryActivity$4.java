package com.evvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The home's answer to denied call permissions (its fourth anonymous class). While a rationale
 * applies it asks again in place; otherwise it points to the app's settings page. The request code
 * picks camera-and-microphone or microphone-only wording.
 */
final class CallDirectoryActivity$4 implements PermissionManager.PermissionCallback {
    final CallDirectoryActivity activity;
    final int requestCode;

    CallDirectoryActivity$4(CallDirectoryActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied() {
        boolean video = PermissionManager.isVideoCallPermissionRequest(requestCode);
        if (PermissionManager.shouldShowCallPermissionRationale(activity, requestCode)) {
            new AlertDialog.Builder(activity)
                    .setTitle(video ? R.string.karma_legacy_camera_microphone_permissions_title
                            : R.string.karma_legacy_microphone_permission_title)
                    .setMessage(video ? R.string.karma_legacy_camera_microphone_permission_rationale
                            : R.string.karma_legacy_microphone_permission_rationale)
                    .setPositiveButton(R.string.karma_gift_retry, new DialogClickListener(this, requestCode, 1))
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(3))
                    .setCancelable(false)
                    .show();
            return;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(video
                ? R.string.karma_legacy_camera_microphone_settings_steps
                : R.string.karma_legacy_microphone_settings_steps);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 2))
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(4))
                .setCancelable(false)
                .create();
        // The buttons exist only once the dialog shows, so they are styled then.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 0));
        dialog.show();
    }

    /** getDimension gives pixels, so the size is set in pixels rather than scaled again. */
    static void styleDialogButtons(CallDirectoryActivity$4 callback, AlertDialog dialog, DialogInterface shown) {
        float size = callback.activity.getResources().getDimension(R.dimen.karma_text_emphasis);
        Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            TextView button = dialog.getButton(which);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            button.setTypeface(medium);
        }
    }

    /** Opens this app's own details page. */
    static void openAppSettings(CallDirectoryActivity$4 callback, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", callback.activity.getPackageName(), null));
        callback.activity.startActivity(intent);
    }

    static void retryPermissionRequest(CallDirectoryActivity$4 callback, int requestCode,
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
