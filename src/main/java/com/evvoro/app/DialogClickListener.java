package com.evvoro.app;

import android.content.DialogInterface;

/**
 * value is passed unchanged to the retry handler together with the dialog and button. action picks
 * the owner type: 0 is AllCallPermissionCallback, 1 is CallDirectoryPermissionCallback, and anything else is Favourite.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;
    public final int value;

    public DialogClickListener(Object owner, int value, int action) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                ((AllCallPermissionCallback) this.owner).requestCallPermissionsAgain(this.value, dialog, which);
                return;
            case 1:
                CallDirectoryPermissionCallback.retryPermissionRequest((CallDirectoryPermissionCallback) this.owner, this.value, dialog, which);
                return;
            default:
                Favourite.retryCallPermission((Favourite) this.owner, this.value, dialog, which);
                return;
        }
    }
}
