package com.evvoro.app;

import android.view.MenuItem;

import m.h2;

/** Popup menu listener and error callback forwarding to {@link RatingDeep}, chosen by {@code mode}. */
public final class RatingMenuListener
        implements h2,
        n5.o_2 {

    public final RatingDeep deep;
    public final int mode;

    public RatingMenuListener(RatingDeep deep, int mode) {
        this.deep = deep;
        this.mode = mode;
    }

    /**
     * Mode 0 is the callback menu and any other value the call menu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mode == 0
                ? RatingDeep.onCallbackMenuItemSelected(deep, item)
                : RatingDeep.onCallMenuItemSelected(deep, item);
    }

    /**
     * Mode is ignored here; every error goes to the rating-save handler.
     */
    @Override
    public void onErrorResponse(n5.t_2 error) {
        RatingDeep.onRatingSaveError(deep, error);
    }
}
