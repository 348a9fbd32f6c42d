/*
 * Carries one video item and its view holder into a CreatorVideoPagerAdapter click handler, so the
 * like, comments and safety buttons act on the item and holder given at construction.
 */
package com.evvoro.app;

import android.view.View;

/** Click listener that forwards to one of {@link CreatorVideoPagerAdapter}'s click handlers, chosen by {@code mode}. */
public final class CreatorVideoClickListener implements View.OnClickListener {

    public final CreatorVideoPagerAdapter adapter;
    public final CreatorVideoItem item;
    public final CreatorVideoPagerAdapter.Holder holder;
    public final int mode;

    public CreatorVideoClickListener(
            CreatorVideoPagerAdapter adapter,
            CreatorVideoItem item,
            CreatorVideoPagerAdapter.Holder holder,
            int mode) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                CreatorVideoPagerAdapter.bindLikeClick(adapter, item, holder, view);
                break;
            case 1:
                CreatorVideoPagerAdapter.bindCommentsClick(adapter, item, holder, view);
                break;
            // Mode 2 and any other value outside 0 and 1 reach the safety handler, which receives
            // the same item, holder and clicked view.
            default:
                CreatorVideoPagerAdapter.bindSafetyClick(adapter, item, holder, view);
                break;
        }
    }
}
