package com.evvoro.app;

import android.view.View;

import u1.k_2;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Holds a width/height pair for CreatorFeedActivity: as a {@code OnApplyWindowInsetsListener} it
 * reports the surface size to the given {@code r1.n0_2}; as a {@code u1.k_2}
 * it applies the insets via {@link CreatorFeedActivity}'s static handler.
 */
public final class CreatorFeedInsetsListener implements
        OnApplyWindowInsetsListener,
        k_2 {

    /**
     * Width and height are final; a new size needs a new instance.
     */
    public final int width;
    public final int height;

    public CreatorFeedInsetsListener(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // OnApplyWindowInsetsListener.invoke(Object) — surface size
    @Override
    public void invoke(Object video) {
        ((r1.n0_2) video).onSurfaceSizeChanged(width, height);
    }

    // u1.k_2.z(View, d2_2) — inset application
    @Override
    public WindowInsetsCompat z(View v, WindowInsetsCompat insets) {
        // The same width and height used for the surface size are handed to the inset handler;
        // this class does not read insets itself.
        return CreatorFeedActivity.applyBottomPadding(width, height, v, insets);
    }
}
