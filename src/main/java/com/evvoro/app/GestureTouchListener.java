package com.evvoro.app;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object outer; // GestureDetector or CreatorFeedAdapter.Holder

    /**
     * Kinds 0 and 1 need a GestureDetector in outer, any other kind a CreatorFeedAdapter.Holder; a
     * mismatch throws ClassCastException on touch.
     */
    public GestureTouchListener(Object outer,int kind) {
        this.kind=kind;
        this.outer = outer;
    }

    /**
     * The handler's return decides whether the touch is consumed.
     */
    @Override public final boolean onTouch(View v, MotionEvent e) {
        switch (kind) {
            case 0:
            case 1:
                // Kind 0 is the thumbnail and 1 the player; both hand the touch to the page's
                // gesture detector.
                return CreatorVideoPagerAdapter.bindPageTouch((GestureDetector)outer, v, e);

            default:
                return CreatorFeedAdapter.Holder.onAxisTouch((CreatorFeedAdapter.Holder)outer, v, e);
        }
    }
}
