/*
 * Forwards a view's layout change, with its new and old bounds, to a CreatorDiscoverAdapter.Holder
 * when kind is 0 or to a GiftActivity otherwise.
 */
package com.evvoro.app;

import android.view.View;

public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // All nine bounds pass through in the same order, so the receiving methods see exactly
        // what the framework reported.
        switch (kind) {
            case 0: ((CreatorDiscoverAdapter.Holder) target).onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom); break;
            default: ((GiftActivity) target).onRecyclerLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom); break;
        }
    }
}
