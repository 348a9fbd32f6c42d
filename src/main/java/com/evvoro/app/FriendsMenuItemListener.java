package com.evvoro.app;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/** Popup menu listener forwarding to one of {@code FriendsAdapter$2}'s handlers, chosen by {@code mode}. */
public final class FriendsMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final FriendsAdapter$2 owner;
    public final int mode;

    public FriendsMenuItemListener(FriendsAdapter$2 owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    /**
     * Mode 0 uses the full menu handler and any other value the short one. The handler's result is
     * returned as is.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mode == 0
                ? FriendsAdapter$2.handleFullMenuItem(owner, item)
                : FriendsAdapter$2.handleShortMenuItem(owner, item);
    }
}
