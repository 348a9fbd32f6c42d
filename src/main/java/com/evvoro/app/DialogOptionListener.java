package com.evvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The target type depends on action. A wrong pairing throws ClassCastException when the button is
 * tapped, not at construction.
 */
public final class DialogOptionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogOptionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Default covers 13 and every unlisted value, and expects a RatingDeep.
        switch (this.action) {
            case 0:
                All_call$2.openAppSettings((All_call$2) this.target, dialog, which);
                return;
            case 1:
                Buddy_Profiles$6.onConfirmClicked((Buddy_Profiles$6) this.target, dialog, which);
                return;
            case 2:
                CallDirectoryActivity$4.openAppSettings((CallDirectoryActivity$4) this.target, dialog, which);
                return;
            case 3:
                CreatorFeedActivity$5.goToSettingsClicked((CreatorFeedActivity$5) this.target, dialog, which);
                return;
            case 4:
                // For cases 4 and 5, target only needs to be a Context or an Activity, so any
                // screen can host these dialogs.
                InsufficientBalanceDialog.onRechargeClick((Context) this.target, dialog, which);
                return;
            case 5:
                LogoutCoordinator.confirmLogout((Activity) this.target, dialog, which);
                return;
            case 6:
                MyChat$8.onConfirmClicked((MyChat$8) this.target, dialog, which);
                return;
            case 7:
                RatingDeep$3.onConfirmClicked((RatingDeep$3) this.target, dialog, which);
                return;
            case 8:
                All_call.onDeleteAllConfirmed((All_call) this.target, dialog, which);
                return;
            case 9:
                All_chat_New.confirmDeleteAll((All_chat_New) this.target, dialog, which);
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
            default:
                RatingDeep.onBlockConfirmed((RatingDeep) this.target, dialog, which);
                return;
        }
    }
}
