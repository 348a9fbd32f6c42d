package com.evvoro.app;

import android.view.View;

public final class CreatorVideoClickListener2 implements View.OnClickListener {
    public final int kind;
    public final com.evvoro.app.CreatorVideoPagerAdapter adapter;
    /**
     * Kind 0 is the video call button, 1 the audio call button, 2 the creator's name, 3 the
     * creator's picture (both open the profile), and any other value play/pause.
     */
    public CreatorVideoClickListener2(com.evvoro.app.CreatorVideoPagerAdapter outer,int kind) {
        this.kind=kind;
        this.adapter=outer;
    }

    @Override public final void onClick(View v) {
      switch (kind) {
          case 0:
              CreatorVideoPagerAdapter.bindVideoCallClick(adapter, v);
              return;
          case 1:
              CreatorVideoPagerAdapter.bindAudioCallClick(adapter, v);
              return;
          case 2:
          case 3:
              CreatorVideoPagerAdapter.bindProfileClick(adapter, v);
              return;
          default:
              CreatorVideoPagerAdapter.bindPlayPauseClick(adapter, v);
              return;
      }
    }
}
