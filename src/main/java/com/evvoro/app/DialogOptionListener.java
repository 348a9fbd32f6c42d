/*
 * Handles dialog button presses that lead to an action, such as opening app settings, recharging,
 * logging out or confirming a delete or block, by casting target to the owner type tied to the
 * chosen action and calling its handler. The action and target must be created as a pair, because
 * a mismatch surfaces only as a ClassCastException when the button is pressed.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Its type depends on action: an activity or permission callback for most cases, a plain
     * Context for 4, an Activity for 5 and a BottomSheetDialog for 12.
     */
    public final Object target;

    public DialogOptionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                ((AllCallPermissionCallback) this.target).startAppSettings(dialog, which);
                return;
            case 1:
                PermissionResultCallback.onConfirmClicked((PermissionResultCallback) this.target, dialog, which);
                return;
            case 2:
                CallDirectoryPermissionCallback.openAppSettings((CallDirectoryPermissionCallback) this.target, dialog, which);
                return;
            case 3:
                ((CreatorFeedPermissionCallback) this.target).goToSettingsClicked(dialog, which);
                return;
            case 4:
                // The recharge handler needs only a Context, so any Context can serve as target
                // with action 4.
                InsufficientBalanceDialog.onRechargeClick((Context) this.target, dialog, which);
                return;
            case 5:
                LogoutCoordinator.logoutAfterConfirm((Activity) this.target, dialog, which);
                return;
            case 6:
                MyChatPermissionCallback.onConfirmClicked((MyChatPermissionCallback) this.target, dialog, which);
                return;
            case 7:
                RatingPermissionCallback.onConfirmClicked((RatingPermissionCallback) this.target, dialog, which);
                return;
            case 8:
                ((All_call) this.target).onDeleteAllConfirmed(dialog, which);
                return;
            case 9:
                ((All_chat_New) this.target).confirmDeleteAll(dialog, which);
                return;
            case 10:
                Favourite.openAppSettings((Favourite) this.target, dialog, which);
                return;
            case 11:
                MyChat.onDeleteChatConfirmed((MyChat) this.target, dialog, which);
                return;
            case 12:
                // Here target is a BottomSheetDialog, not a My_Profile.
                My_Profile.dismissEditorDialog((BottomSheetDialog) this.target, dialog, which);
                return;
            // Action 13 and every other unlisted value treat target as RatingDeep.
            default:
                ((RatingDeep) this.target).onBlockConfirmed(dialog, which);
                return;
        }
    }
}
