/*
 * Deferred task that starts a call for one directory row, handing the adapter, its view holder, a
 * text value and the Person to CallDirectoryAdapter.
 */
package com.evvoro.app;

public final class DirectoryHolderRunnable implements Runnable {
    public final int mode;
    public final CallDirectoryAdapter adapter;
    public final CallDirectoryAdapter.MyViewHolder holder;
    public final String text;
    public final Person person;

    public DirectoryHolderRunnable(CallDirectoryAdapter adapter, CallDirectoryAdapter.MyViewHolder holder, String text,
            Person person, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.text = text;
        this.person = person;
    }

    @Override
    public final void run() {
        // Mode 0 launches a video call; every other value, negatives included, launches an audio
        // call with the same arguments.
        switch (mode) {
            case 0:
                CallDirectoryAdapter.launchVideoCall(adapter, holder, text, person);
                break;
            default:
                CallDirectoryAdapter.launchAudioCall(adapter, holder, text, person);
                break;
        }
    }
}
