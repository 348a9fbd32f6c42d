/*
 * Sends a click on the All_call screen either to call directory navigation or to deleteallcall,
 * chosen by action.
 */
package com.evvoro.app;

import android.view.View;

public final class AllCallClickListener implements View.OnClickListener {
    public final int action;
    public final All_call owner;

    public AllCallClickListener(All_call owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.owner.navigateToCallDirectoryActivity();
                return;
            // Any action other than 0 runs deleteallcall, so an unexpected id deletes rather than
            // doing nothing.
            default:
                this.owner.deleteallcall(v);
                return;
        }
    }
}
