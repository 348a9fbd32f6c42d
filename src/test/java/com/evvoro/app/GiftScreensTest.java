/*
 * Sends the first catalogue gift to a creator and then rejects it as that creator, checking the
 * sender's wallet at each step. After the gift is sent, the send screen finishes, AllGift is
 * started and the sender's balance is 0. After the stored token is switched to the creator's, the
 * rejection screen explains the refund. Confirming it brings the sender's balance back to 10.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing and sending a gift from the catalogue, and the creator rejecting it. */
@RunWith(RobolectricTestRunner.class)
public class GiftScreensTest {

    @Test
    public void chosenGiftIsChargedAndTheCreatorsRejectionRefundsIt() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        JSONObject creator = ScreenDriver.creator(1);
        GiftActivity catalogue = ScreenDriver.open(GiftActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GiftActivity.class).putExtra("buddyid", creator.getString("user_id")).putExtra("buddyname", "Aanya"));
        RecyclerView gifts = catalogue.findViewById(R.id.recycler_gift);
        ScreenDriver.await("the gift catalogue", () -> gifts.getChildCount() > 0);
        gifts.getChildAt(0).performClick();

        // ScreenDriver.startedIntent gives the intent that tapping the catalogue row started, with
        // that gift's extras.
        GiftSendActivity send = ScreenDriver.open(GiftSendActivity.class, ScreenDriver.startedIntent(catalogue));
        send.findViewById(R.id.sendgiftbutton).performClick();
        ScreenDriver.await("the gift sent", send::isFinishing);
        assertEquals(".AllGift", ScreenDriver.started(send));
        assertEquals(0, balance(me), 0);

        // TOKEN_1 now holds the creator's token, so the rejection request is sent as the receiver.
        PreferenceManager.getDefaultSharedPreferences(send).edit().putString("TOKEN_1", creator.getString("token")).commit();
        // send.uid is the uid of the gift that the send screen has just sent.
        RejectConfirmation reject = ScreenDriver.open(RejectConfirmation.class, new Intent(send, RejectConfirmation.class)
                .putExtra("uid", send.uid).putExtra("senderid", me.getString("user_id"))
                .putExtra("receiverid", creator.getString("user_id")).putExtra("gname", "Rose").putExtra("gcode", "rose").putExtra("sendername", "Asha").putExtra("gcost", "10"));
        // The explanation is built from the sendername and gcost extras.
        assertEquals("The gift goes back to Asha with 10 points.",
                ((TextView) reject.findViewById(R.id.reject_gift_explanation)).getText().toString());
        ScreenDriver.tap(reject.findViewById(R.id.reject_gift_action));
        ScreenDriver.await("the gift rejected", reject::isFinishing);
        assertEquals(10, balance(me), 0);
    }

    private static double balance(JSONObject account) throws Exception {
        // Reads the wallet's "total" field as a double. The assertions above compare it with a
        // delta of 0.
        return Double.parseDouble(ScreenDriver.post("https://api.karma-service.example/createacc/wallet/",
                new JSONObject().put("token", account.getString("token"))).getString("total"));
    }
}
