package com.evvoro.app;

import android.view.View;

/** Click listener forwarding to one of {@link DeleteAccount}'s handlers, chosen by {@code mode}. */
public final class DeleteAccountClickListener implements View.OnClickListener {

    public final DeleteAccount deleteAccount;
    public final int mode;

    public DeleteAccountClickListener(DeleteAccount deleteAccount, int mode) {
        this.deleteAccount = deleteAccount;
        this.mode = mode;
    }

    /**
     * Mode 0 accepts the deletion and any nonzero mode cancels, so an unknown value never accepts.
     */
    @Override
    public void onClick(View view) {
        if (mode == 0) {
            deleteAccount.handleAcceptClick(view);
        } else {
            deleteAccount.navigateBack(view);
        }
    }
}
