/*
 * Click listener for a directory row's call buttons; it forwards the captured adapter, holder,
 * text and Person, plus the clicked View, to CallDirectoryAdapter.
 */
package com.evvoro.app;

import android.view.View;

public final class DirectoryItemClickForwarder implements View.OnClickListener {
    public final int mode;
    public final CallDirectoryAdapter adapter;
    public final CallDirectoryAdapter.MyViewHolder holder;
    public final String text;
    public final Person person;

    public DirectoryItemClickForwarder(CallDirectoryAdapter adapter, CallDirectoryAdapter.MyViewHolder holder,
            String text, Person person, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.text = text;
        this.person = person;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 goes to the video-call press handler and any other value to the audio-call
        // handler; both receive the clicked View last.
        switch (mode) {
            case 0:
                CallDirectoryAdapter.onVideoCallPressed(adapter, holder, text, person, view);
                break;
            default:
                CallDirectoryAdapter.onAudioCallPressed(adapter, holder, text, person, view);
                break;
        }
    }
}
