/*
 * Click listener that opens a buddy profile from a directory row, passing two Person values along
 * with the row's adapter, holder, text and the clicked View.
 */
package com.evvoro.app;

import android.view.View;

public final class DirectoryPairClickForwarder implements View.OnClickListener {
    public final int mode;
    public final CallDirectoryAdapter adapter;
    public final CallDirectoryAdapter.MyViewHolder holder;
    public final String text;
    public final Person person;
    public final Person secondPerson;

    public DirectoryPairClickForwarder(CallDirectoryAdapter adapter, CallDirectoryAdapter.MyViewHolder holder,
            String text, Person person, Person secondPerson, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.text = text;
        this.person = person;
        this.secondPerson = secondPerson;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 opens the profile with video and every other value without it; person and
        // secondPerson keep their constructor order in both calls.
        switch (mode) {
            case 0:
                CallDirectoryAdapter.openBuddyProfileWithVideo(adapter, holder, text, person, secondPerson, view);
                break;
            default:
                CallDirectoryAdapter.openBuddyProfileWithoutVideo(adapter, holder, text, person, secondPerson, view);
                break;
        }
    }
}
