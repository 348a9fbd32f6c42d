package com.evvoro.app;

import android.view.View;

/**
 * Buttons on the Karma account screen: 0 is history, 1 is withdraw and 2 is back. Any other value
 * means add points.
 */
public final class KarmaAccountClickForwarder implements View.OnClickListener {
    public final int mode;
    public final KarmaAccount account;

    public KarmaAccountClickForwarder(KarmaAccount account, int mode) {
        this.mode = mode;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                KarmaAccount.onHistoryClicked(account, view);
                break;
            case 1:
                KarmaAccount.onWithdrawClicked(account, view);
                break;
            case 2:
                KarmaAccount.onBackClicked(account, view);
                break;
            default:
                KarmaAccount.onAddPointsClicked(account, view);
                break;
        }
    }
}
