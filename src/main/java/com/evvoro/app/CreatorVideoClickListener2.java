package com.evvoro.app;

import android.view.View;

public final class CreatorVideoClickListener2 implements View.OnClickListener {
    public final int kind;
    public final com.evvoro.app.CreatorVideoPagerAdapter adapter;
    /**
     * The kind-to-handler mapping is not in numeric order: 0 callBack3, 1 callBack2, 2 callBack1,
     * 3 callBack, any other value callBack4. Check this before renumbering.
     */
    public CreatorVideoClickListener2(com.evvoro.app.CreatorVideoPagerAdapter outer,int kind) {
        this.kind=kind;
        this.adapter=outer;
    }

    @Override public final void onClick(View v) {
      switch (kind) {
          case 0:
              CreatorVideoPagerAdapter.callBack3(adapter, v);
              return;
          case 1:
              CreatorVideoPagerAdapter.callBack2(adapter, v);
              return;
          case 2:
              CreatorVideoPagerAdapter.callBack1(adapter, v);
              return;
          case 3:
              CreatorVideoPagerAdapter.callBack(adapter, v);
              return;
          default:
              CreatorVideoPagerAdapter.callBack4(adapter, v);
              return;
      }
    }
}
