/*
 * Routes a dialog's dismiss event to one of five owners, chosen by kind, casting the untyped
 * target to that owner's class.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: ((VideoCommentsSheet) target).onDialogDismissed(dialog); break;
            case 1: ((Buddy_Profiles) target).onPhotoDialogDismiss(dialog); break;
            // Kinds 2 and 4 call static helpers that take the owner as an argument, while the
            // other kinds call instance methods on it.
            case 2: CallActivityDeep.runConfirmEndCallFromBack((CallActivityDeep) target, dialog); break;
            case 3: ((RatingDeep) target).onBlockDialogDismissed(dialog); break;
            default: Shortcut.onUpiAppChooserDismiss((Shortcut) target, dialog); break;
        }
    }
}
