/*
 * Walks support screens through the intents they start. The refund screen's help button leads to
 * HelpCenter, which opens with the very intent Refund started, and HelpCenter's phone and email
 * buttons are checked by the intents they launch. A second test signs in, files a report against a
 * seeded creator and waits for that screen to finish with RESULT_OK.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refund page's way to the help centre, the help centre's dialer and email, and reporting a user. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    @Test
    public void refundLeadsToHelpCentreWhichDialsAndWritesToSupport() throws Exception {
        // The padded number checks trimming: " 12345 " must reach the dialer as "tel:12345".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("customerCare", " 12345 ").commit();
        Refund refund = ScreenDriver.open(Refund.class);
        refund.findViewById(R.id.refund_purchase_help).performClick();
        // Opening HelpCenter with the intent Refund started keeps any extras Refund put on it.
        HelpCenter help = ScreenDriver.open(HelpCenter.class, ScreenDriver.startedIntent(refund));

        help.findViewById(R.id.help_phone_call).performClick();
        Intent dial = ScreenDriver.startedIntent(help);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
        help.findViewById(R.id.help_email).performClick();
        Intent mail = ScreenDriver.startedIntent(help);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void reportWithAReasonReachesTheServerAndCloses() throws Exception {
        ScreenDriver.signIn("Asha");
        JSONObject creator = ScreenDriver.creator(3);
        Report_abuse report = ScreenDriver.open(Report_abuse.class, new Intent(RuntimeEnvironment.getApplication(),
                Report_abuse.class).putExtra("U_ID", creator.getString("user_id")));
        ((RadioGroup) report.findViewById(R.id.reports)).check(R.id.opt1);
        // The screen finishes asynchronously after the send, so the test waits for isFinishing
        // before reading the result code.
        report.findViewById(R.id.btn_reports).performClick();
        ScreenDriver.await("the report sent", report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
    }
}
