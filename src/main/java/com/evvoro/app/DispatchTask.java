/*
 * Defers one call whose four arguments are stored as Object and cast only when run() fires, which
 * lets one class carry handlers for CreatorFeedActivity, DownloadPersons, FanDiscoverAdapter,
 * FriendSyncManager, CallActivityDeep, CameraGLRenderer and PaymentSuccess. The kind fixes both
 * the target and the cast order. Arguments must be stored in the order the matching case reads
 * them, because a mismatch throws ClassCastException at run time, not at construction.
 */
package com.evvoro.app;

import android.content.Context;
import android.view.View;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Runnable holding four untyped arguments; casts them and calls the static
 * handler chosen by kind.
 */
public final class DispatchTask implements Runnable {

    static final int KIND_OPEN_FEED_COMMENTS = 0;
    static final int KIND_STORE_DIRECTORY_BATCH = 1;
    static final int KIND_PUBLISH_RESULT = 2;
    static final int KIND_APPLY_CANONICAL = 3;
    static final int KIND_ENSURE_PREVIEW_RETRY_STARTED = 4;
    static final int KIND_PERFORM_INIT = 5;

    public final int kind;
    /**
     * The receiver for the instance handlers (kinds 0 to 2 and the default), and the first
     * argument for the static ones in kinds 3 to 5.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void run() {
        switch (kind) {
            case KIND_OPEN_FEED_COMMENTS:
                ((CreatorFeedActivity) first).onOpenComments(
                        (CreatorFeedItem) second,
                        (CreatorVideoItem) third,
                        (CreatorVideoPagerAdapter.Holder) fourth);
                return;
            case KIND_STORE_DIRECTORY_BATCH:
                ((DownloadPersons) first).parseResponse(
                        (JSONObject) second,
                        (DownloadPersons.DirectoryBatch) third,
                        (String) fourth);
                return;
            case KIND_PUBLISH_RESULT:
                ((FanDiscoverAdapter) first).runIfCurrent(
                        (FanDiscoverAdapter.Holder) second,
                        (String) third,
                        (Runnable) fourth);
                return;
            case KIND_APPLY_CANONICAL:
                FriendSyncManager.applyCanonicalAndNotify(
                        (Context) first,
                        (String) second,
                        (JSONObject) third,
                        (FriendSyncManager.CanonicalCallback) fourth);
                return;
            // Arrays are passed by reference, so any writes the callee makes to the boolean
            // array's elements are visible to whoever holds the same array.
            case KIND_ENSURE_PREVIEW_RETRY_STARTED:
                CallActivityDeep.invokeRefreshPreviewSurfaceForCameraSession(
                        (CallActivityDeep) first,
                        (boolean[]) second,
                        (String) third,
                        (CountDownLatch) fourth);
                return;
            case KIND_PERFORM_INIT:
                CameraGLRenderer.invokeInit(
                        (CameraGLRenderer) first,
                        (RuntimeException[]) second,
                        third,
                        (boolean[]) fourth);
                return;
            // Any kind above 5, such as 6, plays the PaymentSuccess animation on the three stored
            // views.
            default:
                ((PaymentSuccess) first).playSuccessAnimation(
                        (View) second,
                        (View) third,
                        (View) fourth);
                return;
        }
    }
}
