/*
 * Routes a row click back to one of two adapters chosen by kind, passing along the row's text, its
 * position and the clicked view.
 */
package com.evvoro.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final String text;
    public final int position;

    public AdapterClickListener(RecyclerView.Adapter adapter, String text, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.text = text;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Kind 0 needs an All_call_adapt and every other kind a BlockAdapter; a mismatch
            // throws ClassCastException at click time.
            case 0: ((All_call_adapt) adapter).openBuddyProfile(text, position, v); break;
            default: ((BlockAdapter) adapter).onUnblockClick(text, position, v); break;
        }
    }
}
