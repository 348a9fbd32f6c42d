/*
 * Runnable that delivers its text to BtAudioHelper as either an error post or an info post,
 * depending on mode.
 */
package com.evvoro.app;

public final class BtAudioStringRunnable implements Runnable {
    public final int mode;
    public final BtAudioHelper helper;
    public final String text;

    public BtAudioStringRunnable(BtAudioHelper helper, String text, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.text = text;
    }

    @Override
    public final void run() {
        // Only mode 0 posts an error; any other value posts info.
        switch (mode) {
            case 0:
                BtAudioHelper.runPostError(helper, text);
                break;
            default:
                BtAudioHelper.runPostInfo(helper, text);
                break;
        }
    }
}
