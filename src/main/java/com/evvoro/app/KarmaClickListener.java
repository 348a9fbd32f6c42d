package com.evvoro.app;

import android.view.View;

public final class KarmaClickListener implements View.OnClickListener {

    public final int kind;

    public final KarmaActivity activity;

    /**
     * Kind 0 is the toolbar's back button; any other value, not only 1, triggers retry.
     */
    public KarmaClickListener(KarmaActivity karmaActivity, int i) {
        this.kind = i;
        this.activity = karmaActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.navigateBack();
                return;
            default:
                this.activity.loadTransactions();
                return;
        }
    }
}
