/*
 * Drives the wallet, passbook, earnings-analysis and withdrawal activities through ScreenDriver
 * and compares what each screen shows with what the server returns. The first test signs in and
 * opens the wallet. It follows the passbook button into the activity the wallet started, then
 * checks the row count against a direct passbook request made with the same token. The second test
 * swaps the signed-in token for a creator's token in default shared preferences before opening the
 * analysis and withdrawal screens, so both load creator data. It then fills in and confirms a
 * withdrawal and expects the server to refuse it.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wallet, its passbook, the creator's earnings analysis and the withdrawal form. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    @Test
    public void walletShowsTheBalanceAndItsHistoryListsThePassbook() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        KarmaAccount account = ScreenDriver.open(KarmaAccount.class);
        TextView total = account.findViewById(R.id.point_total_txt);
        // The balance is read only after the progress bar is gone, so the check sees the loaded
        // value rather than the placeholder text; 10 is what the freshly signed-in account is
        // expected to hold.
        ScreenDriver.await("the wallet", () -> account.findViewById(R.id.progressBar3).getVisibility() == View.GONE);
        assertEquals("10", total.getText().toString());

        account.findViewById(R.id.passbook).performClick();
        // The passbook is opened with the exact intent the wallet's click started, so whatever the
        // wallet puts in it reaches the passbook as it would in the app.
        KarmaActivity passbook = ScreenDriver.open(KarmaActivity.class, ScreenDriver.startedIntent(account));
        RecyclerView rows = passbook.findViewById(R.id.passbookRecyclerView);
        ScreenDriver.await("the passbook", () -> passbook.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        // The expected row count comes from the same passbook request made with the caller's
        // token, so the test follows the server's ledger length instead of a fixed number.
        int ledger = ScreenDriver.post("https://api.karma-service.example/createacc/passbook/",
                new JSONObject().put("token", me.getString("token"))).getJSONArray("user_list").length();
        assertEquals(ledger, rows.getAdapter().getItemCount());
    }

    @Test
    public void creatorSeesEarningsAndAWithdrawalBeyondThemIsRefused() throws Exception {
        ScreenDriver.signIn("Asha");
        JSONObject creator = ScreenDriver.creator(2);
        // This overwrites the token and creator flag that sign-in stored; commit writes them
        // synchronously, so the next activity reads the creator's values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", creator.getString("token")).putBoolean("MY_IS_CREATOR", true).commit();
        GirlAnalysis analysis = ScreenDriver.open(GirlAnalysis.class);
        TextView today = analysis.findViewById(R.id.todayvalue);
        ScreenDriver.await("the analysis", () -> analysis.findViewById(R.id.progressBargirlanalysis).getVisibility() == View.GONE);
        // Only the unavailable text is ruled out, so any loaded figure for today passes.
        assertNotEquals(analysis.getString(R.string.karma_girl_analysis_unavailable), today.getText().toString());

        Withdraw_points withdraw = ScreenDriver.open(Withdraw_points.class);
        // No saved bank details: the status line goes once the answer is in.
        ScreenDriver.await("the bank details", () -> withdraw.findViewById(R.id.bank_details_status).getVisibility() == View.GONE);
        EditText ifsc = withdraw.findViewById(R.id.ifsc);
        // The value is typed in lower case with a space, and the field must hold it upper-cased
        // with the space removed, so the IFSC input reformats text as it is set.
        ifsc.setText("sbin 0001234");
        assertEquals("SBIN0001234", ifsc.getText().toString());
        ((EditText) withdraw.findViewById(R.id.money)).setText("500");
        ((EditText) withdraw.findViewById(R.id.person_name)).setText("Meera");
        ((TextView) withdraw.findViewById(R.id.bank_name_txt)).setText("State Bank of India");
        ((EditText) withdraw.findViewById(R.id.acc_no)).setText("12345678901");
        ((EditText) withdraw.findViewById(R.id.mobile)).setText("9876543210");
        // OK brings up a confirmation dialog, and only its positive button goes on to send the
        // request.
        withdraw.findViewById(R.id.ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.google.android.material.textfield.TextInputLayout amount = withdraw.findViewById(R.id.money_layout);
        // 500 is more than the creator's earnings, so the refusal appears as an error on the
        // amount's input layout, and OK stays enabled so the amount can be corrected and sent
        // again.
        ScreenDriver.await("the amount refused", () -> amount.getError() != null);
        assertEquals(withdraw.getString(R.string.karma_withdraw_insufficient), amount.getError().toString());
        assertTrue(withdraw.findViewById(R.id.ok).isEnabled());
    }
}
