/*
 * Click listener shared by two adapters. Kinds 0 and 1 handle a video or audio tap on a
 * FanDiscoverAdapter row, and kind 2 opens the remove-friend dialog on a FriendsAdapter row.
 * Fields are stored under common RecyclerView supertypes and cast back in each case.
 */
package com.evvoro.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FanDiscoverClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final String text;
    public final Object item;

    /**
     * Fixes kind 2, so this instance always reaches showRemoveFriendDialog. The Friend goes into
     * item and str goes into text.
     */
    public FanDiscoverClickListener(FriendsAdapter friendsAdapter, FriendsAdapter.MyViewHolder myViewHolder, Friend friend, String str) {
        this.kind = 2;
        this.adapter = friendsAdapter;
        this.holder = myViewHolder;
        this.item = friend;
        this.text = str;
    }

    /**
     * Pass kind 0 for the video tap or 1 for the audio tap. The default branch casts to
     * FriendsAdapter types, which this constructor does not supply.
     */
    public FanDiscoverClickListener(FanDiscoverAdapter fanDiscoverAdapter, FanDiscoverAdapter.Holder holder, String str, Person person, int kind) {
        this.kind = kind;
        this.adapter = fanDiscoverAdapter;
        this.holder = holder;
        this.text = str;
        this.item = person;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FanDiscoverAdapter fanDiscoverAdapter = (FanDiscoverAdapter) this.adapter;
                FanDiscoverAdapter.Holder holder = (FanDiscoverAdapter.Holder) this.holder;
                Person person = (Person) this.item;
                // The tapped view goes last, while text and person come from construction.
                FanDiscoverAdapter.handleVideoTap(fanDiscoverAdapter, holder, this.text, person, view);
                return;
            }
            case 1: {
                FanDiscoverAdapter fanDiscoverAdapter = (FanDiscoverAdapter) this.adapter;
                FanDiscoverAdapter.Holder holder = (FanDiscoverAdapter.Holder) this.holder;
                Person person = (Person) this.item;
                FanDiscoverAdapter.handleAudioTap(fanDiscoverAdapter, holder, this.text, person, view);
                return;
            }
            default:
                ((FriendsAdapter) this.adapter).showRemoveFriendDialog((FriendsAdapter.MyViewHolder) this.holder, (Friend) this.item, this.text);
                return;
        }
    }
}
