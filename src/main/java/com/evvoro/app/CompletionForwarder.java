/*
 * Friend-sync callback that passes the completion flag to the owning activity, which mode casts to
 * Favourite or RatingDeep.
 */
package com.evvoro.app;

import androidx.appcompat.app.AppCompatActivity;

public final class CompletionForwarder implements FriendSyncManager.SyncCallback {
    public final int mode;
    public final AppCompatActivity owner;

    public CompletionForwarder(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onComplete(boolean z) {
        // Mode 0 casts owner to Favourite and any other value to RatingDeep; a mismatch throws
        // ClassCastException.
        switch (mode) {
            case 0:
                ((Favourite) owner).onFriendsSynced(z);
                break;
            default:
                RatingDeep.onFavouriteSyncChanged((RatingDeep) owner, z);
                break;
        }
    }
}
