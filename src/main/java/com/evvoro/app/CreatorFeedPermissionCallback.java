/*
 * Handles permission results for requests made from the creator feed. A denial shows a dialog
 * whose message depends on whether the request code was for a video call (camera and microphone)
 * or for microphone only. The positive button opens this app's system details settings, and the
 * negative button only dismisses the dialog. A grant needs no action here.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

class CreatorFeedPermissionCallback implements PermissionManager.PermissionCallback {
	final CreatorFeedActivity activity;
	final int requestCode;
	public CreatorFeedPermissionCallback(CreatorFeedActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	void goToSettingsClicked(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI points the settings screen at this app's own details page.
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	@Override
	public void onPermissionDenied() {
		boolean isVideoCall = PermissionManager.isVideoCallPermissionRequest(requestCode);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.karma_legacy_permission_required);
		int message = isVideoCall
				? R.string.karma_legacy_camera_microphone_settings_steps
				: R.string.karma_legacy_microphone_settings_steps;
		builder.setMessage(message);
		builder.setPositiveButton(R.string.karma_legacy_go_to_settings,
				this::goToSettingsClicked);
		builder.setNegativeButton(R.string.karma_all_chat_row_delete_cancel, null);
		builder.show();
	}

	@Override
	public void onPermissionGranted() {}
}
