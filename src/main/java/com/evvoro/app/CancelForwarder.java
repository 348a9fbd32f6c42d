/*
 * Dialog cancel listener that routes a cancel to navigateBack on its owning activity, cast to
 * Feedback or RateUs by mode.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;

public final class CancelForwarder implements DialogInterface.OnCancelListener {
    public final int mode;
    public final AppCompatActivity owner;

    public CancelForwarder(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The cast follows mode, not the owner's real class: mode 0 needs a Feedback and any other
        // value a RateUs, or ClassCastException is thrown.
        switch (mode) {
            case 0:
                ((Feedback) owner).navigateBack();
                break;
            default:
                ((RateUs) owner).navigateBack();
                break;
        }
    }
}
