/*
 * Window insets listener that carries an int alongside the view and insets to one of two static
 * handlers: mode 0 the video holder's navigation inset, any other value the feed activity's
 * container insets.
 */
package com.evvoro.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Window insets listener forwarding an int value to a fixed handler, chosen by {@code mode}. */
public final class InsetsListener implements OnApplyWindowInsetsListener {

    public final int mode;
    public final int position;

    /**
     * The constructor takes the int first and the mode second.
     */
    public InsetsListener(int position, int mode) {
        this.mode = mode;
        this.position = position;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (mode) {
            case 0:
                return CreatorVideoPagerAdapter.Holder.computeNavigationInset(position, view, insets);
            default:
                return CreatorFeedActivity.applyContainerInsets(position, view, insets);
        }
    }
}
