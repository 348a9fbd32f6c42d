/*
 * Stores a boolean and one receiver whose type depends on kind, then hands the boolean over when
 * run. Kind 0 goes to a CanonicalCallback, 1 to CacheCleaner.clearCacheDirs with a Context, 2 to
 * CallActivityDeep.onBluetoothRouteSettled, and any other kind to a SyncCallback.
 */
package com.evvoro.app;

import android.content.Context;

/** Delivers a boolean result to a callback, context or activity on a later run. */
public final class DeferredCallRunnable implements Runnable {
    public final int kind;
    public final Object cb;                  // CanonicalCallback, Context, CallActivityDeep or SyncCallback
    public final boolean result;
    /**
     * Kind must match the class of cb, because run casts without checking; a mismatch throws
     * ClassCastException when the task runs, not here.
     */
    public DeferredCallRunnable(int kind, Object cb, boolean result) {
        this.kind=kind;
        this.cb       = cb;
        this.result   = result;
    }
    @Override public final void run() {
        switch (kind) {
            case 0:
                ((FriendSyncManager.CanonicalCallback) cb).onComplete(result);
                return;
            case 1:
                CacheCleaner.clearCacheDirs((Context) cb, result);
                return;
            case 2:
                CallActivityDeep.onBluetoothRouteSettled((CallActivityDeep) cb, result);
                return;
            default:
                ((FriendSyncManager.SyncCallback) cb).onComplete(result);
                return;
        }
    }
}
