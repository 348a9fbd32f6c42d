package com.evvoro.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

/**
 * Holds a width/height pair for CreatorFeedActivity: as a {@code ListenerSet.Event} it
 * reports the surface size to the given {@code Player.Listener}; as an
 * {@code OnApplyWindowInsetsListener} it applies the insets via {@link CreatorFeedActivity}'s
 * static handler.
 */
public final class CreatorFeedInsetsListener implements
        OnApplyWindowInsetsListener,
        ListenerSet.Event {

    /**
     * Width and height are final; a new size needs a new instance.
     */
    public final int width;
    public final int height;

    public CreatorFeedInsetsListener(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // ListenerSet.Event.invoke(Object) — surface size
    @Override
    public void invoke(Object video) {
        ((Player.Listener) video).onSurfaceSizeChanged(width, height);
    }

    // OnApplyWindowInsetsListener.onApplyWindowInsets(View, WindowInsetsCompat) — inset application
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // The same width and height used for the surface size are handed to the inset handler;
        // this class does not read insets itself.
        return CreatorFeedActivity.applyBottomNavigationInsets(width, height, v, insets);
    }
}
