/*
 * Forwards a dialog button click on a CallActivityDeep screen to one of three static handlers,
 * chosen by the kind fixed at construction. The dialog and the clicked button index are passed on
 * unchanged.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class CallDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CallActivityDeep activity;

    public CallDialogClickListener(CallActivityDeep callActivityDeep, int kind) {
        this.kind = kind;
        this.activity = callActivityDeep;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 reaches onDialogClick and 1 reaches invokeShowBtSettingsDialog. Any other value
        // reaches forwardBluetoothDialogClick.
        switch (this.kind) {
            case 0:
                CallActivityDeep.onDialogClick(this.activity, dialogInterface, i);
                return;
            case 1:
                CallActivityDeep.invokeShowBtSettingsDialog(this.activity, dialogInterface, i);
                return;
            default:
                CallActivityDeep.forwardBluetoothDialogClick(this.activity, dialogInterface, i);
                return;
        }
    }
}
