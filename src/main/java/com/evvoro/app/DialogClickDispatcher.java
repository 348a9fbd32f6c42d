/*
 * Lets one DialogInterface click listener class drive three dialogs: target, first and second are
 * untyped and cast per kind, so the constructor arguments must match the kind or the click throws
 * ClassCastException.
 */
package com.evvoro.app;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public DialogClickDispatcher(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: ((CreatorFeedActivity) target).onSafetyChoice((CreatorFeedItem) first, (CreatorVideoItem) second, dialog, which); break;
            case 1: All_chat_new_Adapter.onDeleteConfirmed((All_chat_new_Adapter) target, (ChatThreadSummary) first, (String) second, dialog, which); break;
            // This branch ignores the dialog and the button index, so it removes the friend
            // whichever button the listener is attached to.
            default: ((FriendsAdapter) target).removeFriend((FriendsAdapter.MyViewHolder) first, (Friend) second); break;
        }
    }
}
