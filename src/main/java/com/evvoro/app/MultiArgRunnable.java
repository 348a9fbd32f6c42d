/*
 * Defers a call that needs up to three arguments, kept in three untyped fields and cast per kind,
 * so billing retries, video caching, Bluetooth failure reports, call-screen updates, upload
 * preparation and the DndHelper restore can run later as a Runnable.
 */
package com.evvoro.app;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.android.billingclient.api.Purchase;

public final class MultiArgRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object second;
    public final Object text;

    public MultiArgRunnable(int kind, Object target, Object second, String text) {
        this.kind = kind;
        this.target = target;
        this.second = second;
        this.text = text;
    }

    /**
     * This constructor stores store in text and callback in second; kind 0 then reads text as a
     * String and second as the Callback for resolveOnWorker.
     */
    public MultiArgRunnable(Context context, Object store, Object callback, int kind) {
        this.kind = kind;
        this.target = context;
        this.text = store;
        this.second = callback;
    }

    /**
     * Kind is fixed at 7. The fields are handed to restoreUdpIfUnchanged in the order userId,
     * token, operations.
     */
    public MultiArgRunnable(String userId, String token, String operations) {
        kind = 7;
        this.text = userId;
        this.target = token;
        this.second = operations;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: CachedVideoFile.resolveOnWorker((Context) target, (String) text, (CachedVideoFile.Callback) second); break;
            case 1: GooglePlayBillingRecovery.Session.retryVerify((GooglePlayBillingRecovery.Session) target, (Purchase) second, (String) text); break;
            case 2: BtAudioHelper.runPostFailed((BtAudioHelper) target, (BtAudioHelper.FailureReason) second, (String) text); break;
            // Field roles vary by route: for kinds 3 and 4 text carries the first Surface or View
            // and second the next, while kinds 1, 2 and 5 put the object in second and the String
            // in text.
            case 3: CallActivityDeep.dispatchCallEndSurfaces((CallActivityDeep) target, (Surface) text, (Surface) second); break;
            case 4: CallActivityDeep.invokeRestorePreviewPos((CallActivityDeep) target, (View) text, (TextureView) second); break;
            case 5: CallActivityDeep.dispatchNetworkHealthState((CallActivityDeep) target, (CallNetworkHealthMonitor.State) second, (String) text); break;
            case 6: CreatorMediaUploadActivity.prepareUploadFile((CreatorMediaUploadActivity) target, (String) text, (Uri) second); break;
            default: DndHelper.restoreUdpIfUnchanged((String) text, (String) target, (String) second); break;
        }
    }
}
