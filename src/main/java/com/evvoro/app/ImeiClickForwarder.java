/*
 * Dialog button listener that forwards the dialog and the button index to ImeiLogin's share or
 * not-now handler.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class ImeiClickForwarder implements DialogInterface.OnClickListener {
    public final int mode;
    public final ImeiLogin login;

    public ImeiClickForwarder(ImeiLogin login, int mode) {
        this.mode = mode;
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Mode 0 means share and every other value not now, whichever button index arrives.
        switch (mode) {
            case 0:
                login.handleShareClicked(dialogInterface, i);
                break;
            default:
                login.handleNotNowClicked(dialogInterface, i);
                break;
        }
    }
}
