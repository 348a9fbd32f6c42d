package com.evvoro.app;

public final class CreatorFeedRunnable implements Runnable {
    public final int kind;
    public final CreatorFeedActivity activity;

    public CreatorFeedRunnable(CreatorFeedActivity creatorFeedActivity, int kind) {
        this.kind = kind;
        this.activity = creatorFeedActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 activates the page through CreatorFeedPageCallback, and kind 1 marks the item
        // viewed if playing. Any other value activates the creator deferred.
        switch (this.kind) {
            case 0:
                CreatorFeedPageCallback.activatePage(this.activity);
                return;
            case 1:
                this.activity.markViewedIfPlaying();
                return;
            default:
                this.activity.activateCurrentCreator();
                return;
        }
    }
}
