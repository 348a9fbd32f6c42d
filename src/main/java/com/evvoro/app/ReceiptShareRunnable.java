/*
 * Defers one of six single-argument calls on ReceiptShareActivity, SendNotification,
 * SignallingClient, SplashScreenActivity or Withdraw_points, with kind choosing the route and the
 * casts of target and value.
 */
package com.evvoro.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.concurrent.atomic.AtomicReference;

public final class ReceiptShareRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ReceiptShareRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ((ReceiptShareActivity) target).loadReceiptBitmap((Uri) value); break;
            // Kinds 1 and 2 both target SendNotification, taking a Bitmap and a String
            // respectively.
            case 1: SendNotification.runShowNotification((SendNotification) target, (Bitmap) value); break;
            case 2: SendNotification.loadAvatarAndNotify((SendNotification) target, (String) value); break;
            case 3: ((SignallingClient) target).runReconnectTask((AtomicReference) value); break;
            case 4: ((SplashScreenActivity) target).startAndFinish((Intent) value); break;
            // Kind 5 and any value outside 0 to 4 land here, requiring a Withdraw_points target
            // and an ArrayAdapter value.
            default: Withdraw_points.onBankDropdownFilter((Withdraw_points) target, (ArrayAdapter) value); break;
        }
    }
}
