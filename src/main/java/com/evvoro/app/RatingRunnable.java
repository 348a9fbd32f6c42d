package com.evvoro.app;

/** Runnable passing a text to one of {@link RatingDeep}'s tasks, chosen by {@code mode}. */
public final class RatingRunnable implements Runnable {

    public final RatingDeep ratingDeep;
    public final String text;
    public final int mode;

    public RatingRunnable(RatingDeep ratingDeep, String text, int mode) {
        this.ratingDeep = ratingDeep;
        this.text = text;
        this.mode = mode;
    }

    /**
     * Mode 0 handles the text as a wallet response; any other value fetches the wallet using the
     * text.
     */
    @Override
    public void run() {
        if (mode == 0) {
            ratingDeep.handleWalletResponse(text);
        } else {
            ratingDeep.fetchWalletForRemote(text);
        }
    }
}
