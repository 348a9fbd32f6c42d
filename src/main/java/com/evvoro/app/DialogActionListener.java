/*
 * Handles a dialog button press by calling one of thirteen static dismiss or cancel handlers,
 * chosen by action. No owner object is stored, so each handler receives only the dialog and the
 * pressed button index, and any other state it needs must come from the dialog or from static
 * members.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 11 map to their own handlers; 12 and any other value, including negatives, go to
     * RatingDeep.dismissBlockDialog.
     */
    public final int action;

    public DialogActionListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                AllCallPermissionCallback.dismissRationaleDialog(dialog, which);
                return;
            case 1:
                AllCallPermissionCallback.dismissSettingsDialog(dialog, which);
                return;
            case 2:
                PermissionResultCallback.onCancelClicked(dialog, which);
                return;
            case 3:
                CallDirectoryPermissionCallback.dismissDialog(dialog, which);
                return;
            case 4:
                CallDirectoryPermissionCallback.dismissCancelDialog(dialog, which);
                return;
            case 5:
                InsufficientBalanceDialog.onCancelClick(dialog, which);
                return;
            case 6:
                InsufficientBalanceDialog.onDismissClick(dialog, which);
                return;
            case 7:
                MyChatPermissionCallback.onCancelClicked(dialog, which);
                return;
            case 8:
                RatingPermissionCallback.onCancelClicked(dialog, which);
                return;
            case 9:
                CallDirectoryActivity.dismissDialog(dialog, which);
                return;
            case 10:
                Favourite.dismissDialog(dialog, which);
                return;
            case 11:
                Favourite.dismissDialogOnCancel(dialog, which);
                return;
            default:
                RatingDeep.dismissBlockDialog(dialog, which);
                return;
        }
    }
}
