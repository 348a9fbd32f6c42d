package com.evvoro.app;

/** Runnable forwarding to one of {@link CreatorVideoPagerAdapter.Holder}'s tasks, chosen by {@code mode}. */
public final class HolderRunnable implements Runnable {

    public final CreatorVideoPagerAdapter.Holder holder;
    public final int mode;

    public HolderRunnable(CreatorVideoPagerAdapter.Holder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }

    /**
     * Mode 0 starts the heart fade; any other value hides the heart. Both act on the holder
     * captured at construction.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0:
                holder.fadeOutHeart();
                break;
            default:
                holder.setHeartGone();
                break;
        }
    }
}
