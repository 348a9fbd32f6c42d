/*
 * Click listener that forwards a view click to one of four KarmaAccount handlers, chosen by mode
 * when the listener is built.
 */
package com.evvoro.app;

import android.view.View;

public final class KarmaAccountClickForwarder implements View.OnClickListener {
    public final int mode;
    public final KarmaAccount account;

    public KarmaAccountClickForwarder(KarmaAccount account, int mode) {
        this.mode = mode;
        this.account = account;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 2 are history, withdraw and back; 3 and any other value open add points.
        switch (mode) {
            case 0:
                account.handleHistoryClick(view);
                break;
            case 1:
                account.handleWithdrawClick(view);
                break;
            case 2:
                account.handleBackClick(view);
                break;
            default:
                account.handleAddPointsClick(view);
                break;
        }
    }
}
