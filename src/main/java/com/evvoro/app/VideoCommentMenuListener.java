package com.evvoro.app;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/** Comment popup menu listener forwarding to {@link VideoCommentsAdapter}. */
public final class VideoCommentMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final VideoCommentsAdapter commentsAdapter;
    public final View anchorView;
    public final VideoCommentItem comment;

    /**
     * The constructor takes anchor, comment, adapter; the adapter's handler receives anchor,
     * comment, then the menu item.
     */
    public VideoCommentMenuListener(View anchorView, VideoCommentItem comment, VideoCommentsAdapter commentsAdapter) {
        this.commentsAdapter = commentsAdapter;
        this.anchorView = anchorView;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The handler's result is returned unchanged, so it decides whether PopupMenu treats the
        // click as consumed.
        return commentsAdapter.onMenuItemSelected(anchorView, comment, menuItem);
    }
}
