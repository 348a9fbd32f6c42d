/*
 * Runs per-screen setup when a dialog is shown, forwarding to one of six handlers chosen by kind.
 * owner and callback are stored loosely typed and cast back in each case, so each kind needs its
 * own matching pair.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object owner;
    /**
     * Typed as KeyEvent.Callback because that interface is implemented by both the dialogs and the
     * TextInputEditText stored here.
     */
    public final KeyEvent.Callback callback;

    public DialogShowListener(Object obj, KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // Cases 0 and 1 expect a framework android.app.AlertDialog, while cases 2, 4 and the
        // default expect an androidx AlertDialog. Case 3 expects a BottomSheetDialog owner with a
        // TextInputEditText. A mismatched pair throws ClassCastException, and any kind above 4
        // reaches Withdraw_points.
        switch (this.kind) {
            case 0:
                CallDirectoryPermissionCallback.styleDialogButtons((CallDirectoryPermissionCallback) this.owner, (AlertDialog) this.callback, dialogInterface);
                return;
            case 1:
                MyChatPermissionCallback.onDialogShown((MyChatPermissionCallback) this.owner, (AlertDialog) this.callback, dialogInterface);
                return;
            case 2:
                FriendsAdapter.onDialogShown((FriendsAdapter) this.owner, (androidx.appcompat.app.AlertDialog) this.callback, dialogInterface);
                return;
            case 3:
                My_Profile.prepareAboutSheet((BottomSheetDialog) this.owner, (TextInputEditText) this.callback, dialogInterface);
                return;
            case 4:
                ((RateUs) this.owner).dispatchRateDialogShown((androidx.appcompat.app.AlertDialog) this.callback, dialogInterface);
                return;
            default:
                Withdraw_points.onDialogShow((Withdraw_points) this.owner, (androidx.appcompat.app.AlertDialog) this.callback, dialogInterface);
                return;
        }
    }
}
