/*
 * Routes a popup menu selection to FriendContactClickListener: mode 0 uses the full-menu handler,
 * any other value the short-menu handler.
 */
package com.evvoro.app;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

/** Popup menu listener forwarding to one of {@code FriendContactClickListener}'s handlers, chosen by {@code mode}. */
public final class FriendsMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final FriendContactClickListener owner;
    public final int mode;

    public FriendsMenuItemListener(FriendContactClickListener owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The handler's boolean is returned unchanged, and PopupMenu takes true to mean the click
        // was consumed.
        return mode == 0
                ? FriendContactClickListener.handleFullMenuItem(owner, item)
                : FriendContactClickListener.handleShortMenuItem(owner, item);
    }
}
