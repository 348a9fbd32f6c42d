/*
 * Signs in before each test, then opens Feedback, fills the text, picks a rating, submits and
 * waits for the alert the saved reply shows. The rating dialog's three exits are checked: the
 * negative button and cancel leave without a store intent, and the positive button starts the
 * store details intent and finishes. Another test covers the support button, a failed submit that
 * keeps the text and re-enables the button, and the toolbar's up navigation.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The feedback screen's buttons, its submit reply and error, and the rating prompt that follows. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    @Before
    public void signIn() throws Exception {
        ScreenDriver.signIn("Meera");
    }

    @Test
    public void savedGoodFeedbackPromptsForARatingWhoseButtonsAndCancelLeaveOrOpenTheStore() throws Exception {
        Feedback later = submit("great");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(ScreenDriver.left(later));
        assertFalse(openedTheStore(later));

        Feedback cancelled = submit("good");
        // Cancelling the dialog behaves the same way as the negative button.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(ScreenDriver.left(cancelled));
        assertFalse(openedTheStore(cancelled));

        Feedback rateNow = submit("great");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(rateNow).getNextStartedActivity();
        assertEquals("market://details?id=com.evvoro.app", store.getDataString());
        assertTrue(rateNow.isFinishing());
    }

    @Test
    public void supportOpensHelpCenterUpLeavesAndAFailedSubmitKeepsTheText() throws Exception {
        Feedback feedback = ScreenDriver.open(Feedback.class);
        feedback.findViewById(R.id.complaint).performClick();
        assertEquals(".HelpCenter", ScreenDriver.started(feedback));

        // A bad stored token makes the submit fail.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", "not-a-token").commit();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Calls drop");
        feedback.findViewById(R.id.btn_feedback).performClick();
        ScreenDriver.await("the submit error", () -> ScreenDriver.shows(feedback, R.string.karma_feedback_failed));
        // The button comes back enabled and the text is kept, so the user can retry.
        assertTrue(feedback.findViewById(R.id.btn_feedback).isEnabled());
        assertEquals("Calls drop", ((EditText) feedback.findViewById(R.id.feedback)).getText().toString());

        ScreenDriver.clickNavigation(feedback.findViewById(R.id.toolbar));
        assertTrue(ScreenDriver.left(feedback));
    }

    private static boolean openedTheStore(Feedback feedback) {
        // getNextStartedActivity consumes the intent and returns null when nothing was started.
        Intent next = shadowOf(feedback).getNextStartedActivity();
        return next != null && "market".equals(next.getScheme());
    }

    /** Sends feedback with a rating and waits for the server's "saved". */
    private static Feedback submit(String rating) throws Exception {
        Feedback feedback = ScreenDriver.open(Feedback.class);
        ((EditText) feedback.findViewById(R.id.feedback)).setText("Clear voice");
        // "great" picks the great rating; any other value picks good.
        feedback.findViewById(rating.equals("great") ? R.id.great : R.id.good).performClick();
        feedback.findViewById(R.id.btn_feedback).performClick();
        // This waits for a platform AlertDialog that is showing, which is what the saved reply
        // brings up.
        ScreenDriver.await("the saved reply", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return feedback;
    }
}
