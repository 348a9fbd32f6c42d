package com.evvoro.app;

import android.content.DialogInterface;

/**
 * Buttons of the rating dialog. Mode 0 is "later" and any other mode is "rate now".
 */
public final class FeedbackDialogClickForwarder implements DialogInterface.OnClickListener {
    public final int mode;
    public final Feedback feedback;

    public FeedbackDialogClickForwarder(Feedback feedback, int mode) {
        this.mode = mode;
        this.feedback = feedback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                feedback.navigateBack();
                break;
            default:
                feedback.openPlayStore();
                break;
        }
    }
}
