/*
 * Sends a click on a dialog control, together with the dialog, to one of three screens' static
 * dismissDialog helpers: kind 0 CreatorProfileMediaAdapter, 1 Buddy_Profiles, and any other value
 * My_Profile.
 */
package com.evvoro.app;

import android.app.Dialog;
import android.view.View;

/** Click handler that passes its dialog to the owning screen. */
public final class DialogClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DialogClickListener2(Dialog dialog,int kind) {
        this.kind=kind;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        switch (kind) {
            case 0:
                CreatorProfileMediaAdapter.dismissDialog(dialog, v);
                return;

            case 1:
                Buddy_Profiles.dismissDialog(dialog, v);
                return;

            // Negative kinds and any value above 1 also land here.
            default:
                My_Profile.dismissDialog(dialog, v);
                return;
        }
    }
}
