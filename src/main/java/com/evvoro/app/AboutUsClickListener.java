package com.evvoro.app;

import android.view.View;

/** Click listener forwarding to one of {@link AboutUs}'s handlers, chosen by {@code mode}. */
public final class AboutUsClickListener implements View.OnClickListener {

    public final AboutUs aboutUs;
    public final int mode;

    public AboutUsClickListener(AboutUs aboutUs, int mode) {
        this.aboutUs = aboutUs;
        this.mode = mode;
    }

    /**
     * Mode 0 is the back action; any other value, not only 1, runs the email handler.
     */
    @Override
    public void onClick(View view) {
        if (mode == 0) {
            AboutUs.onBackClick(aboutUs, view);
        } else {
            AboutUs.onEmailClick(aboutUs, view);
        }
    }
}
