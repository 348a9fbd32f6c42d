/*
 * Routes a click on a gift row to one of three static handlers on All_gift_adapter. It passes
 * along the adapter, the gift captured at construction and the clicked view, and kind picks the
 * handler.
 */
package com.evvoro.app;

import android.view.View;

public final class AllGiftClickListener implements View.OnClickListener {
    public final int kind;
    public final All_gift_adapter adapter;
    public final Gift gift;

    public AllGiftClickListener(All_gift_adapter all_gift_adapter, Gift gift, int kind) {
        this.kind = kind;
        this.adapter = all_gift_adapter;
        this.gift = gift;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 reaches onAcceptClicked and 1 reaches onRejectClicked. Any other value, negative
        // ones included, reaches onDeleteClicked rather than failing.
        switch (this.kind) {
            case 0:
                All_gift_adapter.onAcceptClicked(this.adapter, this.gift, view);
                return;
            case 1:
                All_gift_adapter.onRejectClicked(this.adapter, this.gift, view);
                return;
            default:
                All_gift_adapter.onDeleteClicked(this.adapter, this.gift, view);
                return;
        }
    }
}
