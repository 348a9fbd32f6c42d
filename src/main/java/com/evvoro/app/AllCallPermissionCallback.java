/*
 * Handles the result of a call-permission request for an All_call screen. A grant does nothing. A
 * denial shows one of two non-cancelable dialogs, picked by
 * PermissionManager.shouldShowCallPermissionRationale: a rationale with Retry, or a pointer to the
 * app's settings page. The request code given at construction chooses video or audio wording and
 * is handed to the Retry listener.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Permission result callback for All_call. Granting needs no action here, and the request code
 * decides whether the dialogs mention camera and microphone or the microphone only.
 */
class AllCallPermissionCallback implements PermissionManager.PermissionCallback {
    /**
     * The screen that shows the dialogs and supplies the package name and context for new
     * requests.
     */
    final All_call allCall;
    /**
     * Fixed for the callback's lifetime, so the wording and any repeated request use the same
     * code.
     */
    final int requestCode;
    
    public AllCallPermissionCallback(All_call allCall, int requestCode) {
        this.allCall = allCall;
        this.requestCode = requestCode;
    }

        @Override
        public void onPermissionGranted() {}

        @Override
        public void onPermissionDenied() {
            // Computed once and used for the texts of both dialogs.
            boolean isVideoPermission =
                    PermissionManager.isVideoCallPermissionRequest(requestCode);
            // While the system still allows a rationale, offer Retry, which requests the same
            // permissions again. Otherwise, the only route left is the app's settings page.
            if (PermissionManager.shouldShowCallPermissionRationale(
                    allCall,
                    requestCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(allCall)
                        .setTitle(isVideoPermission
                                ? R.string.karma_legacy_camera_microphone_permissions_title
                                : R.string.karma_legacy_microphone_permission_title)
                        .setMessage(isVideoPermission
                                ? R.string.karma_legacy_camera_microphone_permission_rationale
                                : R.string.karma_legacy_microphone_permission_rationale)
                        .setPositiveButton(R.string.karma_gift_retry,
                                new DialogClickListener(this, requestCode, 0))
                        .setNegativeButton(R.string.karma_all_chat_row_delete_cancel,
                                new DialogActionListener(0));
                // Not cancelable, so back or a touch outside cannot close the dialog without a
                // choice.
                builder.setCancelable(false);
                builder.show();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(allCall)
                    .setTitle(R.string.karma_legacy_permission_required)
                    .setMessage(isVideoPermission
                            ? R.string.karma_legacy_camera_microphone_settings_steps
                            : R.string.karma_legacy_microphone_settings_steps)
                    .setPositiveButton(R.string.karma_legacy_go_to_settings,
                            this::startAppSettings)
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel,
                            new DialogActionListener(1));
            builder.setCancelable(false);
            builder.show();
        }

        /**
         * Both dismiss helpers only close the dialog they are given.
         */
        static void dismissRationaleDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        static void dismissSettingsDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * The requestCode parameter shadows the field, so the request is repeated with whatever
         * code the caller passes.
         */
        void requestCallPermissionsAgain(int requestCode,
                                         DialogInterface dialog,
                                         int which) {
            PermissionManager.requestCallPermissions(
                    allCall,
                    requestCode);
        }

        /**
         * Opens the system screen for this app's details, where the user can grant the permissions
         * by hand.
         */
        void startAppSettings(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" URI makes the settings intent open this app's own details page.
            intent.setData(Uri.fromParts("package", allCall.getPackageName(), null));
            allCall.startActivity(intent);
        }

    }
