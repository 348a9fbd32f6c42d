/*
 * Forwards a dialog button press, with the dialog and the button index, to
 * CallDirectoryActivity.onDeleteConfirmed when kind is 0 and to onDeleteCancelled for every other
 * kind, so one class can back both buttons.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class CallDirectoryClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final CallDirectoryActivity activity;

    public CallDirectoryClickListener(CallDirectoryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: CallDirectoryActivity.onDeleteConfirmed(activity, dialog, which); break;
            default: CallDirectoryActivity.onDeleteCancelled(activity, dialog, which); break;
        }
    }
}
