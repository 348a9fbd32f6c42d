/*
 * Routes a view click to one of several adapters or activities, picking the handler by actionId
 * and casting the stored target, holder and item to the types that handler expects. Whoever
 * creates the listener must pair the id with matching objects, because a mismatch shows up only as
 * a ClassCastException when the click arrives.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Values 0 to 4 select their own handlers; every other value, including negatives, falls
     * through to CallDirectoryAdapter.onNotifyPressed.
     */
    public final int actionId;
    public final Object item;
    public final Object target;
    public final Object holder;

    public ActionClickListener(Object target, Object holder, Object item, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionId) {
            case 0:
                ((CreatorDiscoverAdapter) this.target).onPlayClicked((CreatorDiscoverAdapter.Holder) this.holder, (CreatorDiscoverItem) this.item, v);
                return;
            case 1:
                ((FanDiscoverAdapter) this.target).openProfile((FanDiscoverAdapter.Holder) this.holder, (Person) this.item);
                return;
            case 2:
                ((FanDiscoverAdapter) this.target).onNotifyClicked((FanDiscoverAdapter.Holder) this.holder, (String) this.item, v);
                return;
            case 3:
                All_chat_new_Adapter.onDeleteClicked((All_chat_new_Adapter) this.target, (All_chat_new_Adapter.MyFirebaseAdpater) this.holder, (String) this.item, v);
                return;
            case 4:
                // For action 4, holder is a boolean array rather than a view holder, and item is
                // the AlertDialog itself, both handed to a static activity method.
                CallDirectoryActivity.onDialogConfirmClicked((CallDirectoryActivity) this.target, (boolean[]) this.holder, (AlertDialog) this.item, v);
                return;
            default:
                ((CallDirectoryAdapter) this.target).onNotifyPressed((CallDirectoryAdapter.MyViewHolder) this.holder, (String) this.item, v);
                return;
        }
    }
}
