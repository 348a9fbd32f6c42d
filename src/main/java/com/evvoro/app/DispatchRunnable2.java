/*
 * Packs a deferred call with one owner and one argument into a Runnable, so thirty different
 * callbacks can run later or on another thread without a class each. The kind chooses the route
 * and fixes how target and value are cast. Most routes treat target as the owner and value as its
 * argument, but some pass both as plain arguments to a static helper. Any number outside 0 to 28
 * reaches ReceiptShareActivity.onPreviewLoaded.
 */
package com.evvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.WebSocket;

import org.json.JSONObject;

public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public DispatchRunnable2(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kinds 0 and 1 pair up on a CachedVideoFile.Callback: 0 delivers a Uri through
            // notifyReady and 1 a Throwable through notifyError.
            case 0: CachedVideoFile.notifyReady((CachedVideoFile.Callback) target, (Uri) value); break;
            case 1: CachedVideoFile.notifyError((CachedVideoFile.Callback) target, (Throwable) value); break;
            case 2: CallActivityDeep.applyBluetoothUiPhase((CallActivityDeep) target, (CallBluetoothUiPolicy.Phase) value); break;
            case 3: ((CreatorFeedAdapter.Holder) target).applyPendingInitialSelection((CreatorFeedItem) value); break;
            case 4: CreatorFeedAdapter.Holder.AnonymousClass1.onPendingPageSelect((CreatorFeedAdapter.Holder.AnonymousClass1) target, (CreatorFeedItem) value); break;
            case 5: CreatorMediaUploadActivity.enqueueRecord((CreatorMediaUploadActivity) target, (CreatorMediaUploadStore.Record) value); break;
            case 6: ((SignallingClient) target).removeClosingSocket((WebSocket) value); break;
            case 7: BtAudioHelper.runStopBtRouteNoFallbackAndWait((BtAudioHelper) target, (CountDownLatch) value); break;
            case 8: ((Buddy_Profiles) target).fetchWalletValues((String) value); break;
            // Kind 9 has no owner object: both fields are Surfaces passed straight to a static
            // method.
            case 9: CallActivityDeep.handleCallEndSurfaces((Surface) target, (Surface) value); break;
            // Kind 10 takes a Runnable in target and a CountDownLatch in value, both as plain
            // arguments.
            case 10: CallActivityDeep.runBlockingOnCameraThread((Runnable) target, (CountDownLatch) value); break;
            case 11: CallActivityDeep.invokeFeedDataToAudioDecoder((CallActivityDeep) target, (AudioPlayerManager) value); break;
            case 12: CallActivityDeep.attachSignalling((CallActivityDeep) target, (SignallingClient) value); break;
            case 13: CallDirectoryActivity.handleNewIntent((CallDirectoryActivity) target, (Intent) value); break;
            case 14: CallDirectoryActivity.runOnCallThread((CallDirectoryActivity) target, (Runnable) value); break;
            case 15: CallDirectoryActivity.onSearchClick((CallDirectoryActivity) target, (View) value); break;
            case 16: CallRouterActivity.startRouteFromTask((CallRouterActivity) target, (Intent) value); break;
            // Kind 17 always passes null as the third argument, so this route never supplies that
            // value to finishPending.
            case 17: ChatReplyReceiver.finishPending((BroadcastReceiver.PendingResult) target, (AtomicBoolean) value, null); break;
            case 18: CrashReporter.deleteBoth((File) target, (File) value); break;
            case 19: Dp_Upload.reportImageError((Dp_Upload) target, (Exception) value); break;
            case 20: ((Dp_Upload) target).decodeAndUploadImage((Uri) value); break;
            case 21: Dp_Upload.reportUploadRetry((Dp_Upload) target, (Context) value); break;
            case 22: ((Firebase_Adapter) target).updateWidthOnLayout((Firebase_Adapter.MyFirebaseAdpater) value); break;
            // Target must be the JSONObject and value the Context.
            case 23: FriendSyncManager.cacheSingleFriend((JSONObject) target, (Context) value); break;
            case 24: ((FriendSyncManager.OperationCallback) target).onResult((FriendSyncManager.OperationResult) value); break;
            case 25: ((FriendsAdapter) target).fetchItems((String) value); break;
            case 26: ((GPBilling) target).onProductDetailsLoaded((Map) value); break;
            case 27: ((MyApplication) target).runLanguagePackRetry((String) value); break;
            case 28: ((MyChat) target).onValuesFetched((String) value); break;
            // The default also catches kind 29 and any out-of-range number, so an unexpected kind
            // reaches ReceiptShareActivity and throws ClassCastException when target is some other
            // class.
            default: ReceiptShareActivity.onPreviewLoaded((ReceiptShareActivity) target, (Bitmap) value); break;
        }
    }
}
