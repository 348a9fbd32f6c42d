/*
 * Routes clicks on the Feedback screen's views to one of three Feedback actions chosen by mode.
 */
package com.evvoro.app;

import android.view.View;

/**
 * Mode 0 is support, 1 is navigation and any other value is submit.
 */
public final class FeedbackClickForwarder implements View.OnClickListener {
    public final int mode;
    public final Feedback feedback;

    public FeedbackClickForwarder(Feedback feedback, int mode) {
        this.mode = mode;
        this.feedback = feedback;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // Unlike the other two modes, the support handler is static and also receives the
                // clicked View.
                Feedback.onSupportClicked(feedback, view);
                break;
            case 1:
                feedback.navigateBack();
                break;
            default:
                feedback.submitFeedback();
                break;
        }
    }
}
