/*
 * Drives the gift screens' buttons against the backend and checks the server state each reply
 * leaves behind. Several paths make requests fail on purpose: badToken overwrites the stored
 * TOKEN_1 preference, and a later commit of the real token lets a retry succeed. sendRose creates
 * gifts between accounts directly through the API and returns each gift's uid. tapRow finds a
 * gift's row among the laid-out rows by that uid, taps a button on it and builds the activity that
 * the tap started. gift() reads an account's gift list, so the tests can check whether a gift was
 * accepted, hidden or cancelled on the server.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gift screens' buttons and the replies of the gift requests they send. */
@RunWith(RobolectricTestRunner.class)
public class GiftButtonsTest {

    @Test
    public void catalogueRetriesAfterAFailedLoadAndUpLeaves() throws Exception {
        JSONObject me = ScreenDriver.signIn("Kiran");
        String token = me.getString("token");
        // The bad token is stored before the screen opens, so the first catalogue load fails and
        // shows the load error.
        badToken();
        GiftActivity gifts = ScreenDriver.open(GiftActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GiftActivity.class).putExtra("buddyid", ScreenDriver.creator(1).getString("user_id")).putExtra("buddyname", "Ria"));
        ScreenDriver.await("the load error", () -> ScreenDriver.shows(gifts, R.string.karma_gift_load_error));

        // commit() writes the token at once, so the retry that follows already sends the real
        // token.
        prefs().putString("TOKEN_1", token).commit();
        gifts.findViewById(R.id.gift_retry).performClick();
        RecyclerView list = gifts.findViewById(R.id.recycler_gift);
        ScreenDriver.await("the catalogue", () -> list.getAdapter().getItemCount() > 0);

        // The toolbar's navigation (up) button must make the screen leave.
        ScreenDriver.clickNavigation(gifts.findViewById(R.id.toolbargifts));
        assertTrue(ScreenDriver.left(gifts));
    }

    @Test
    public void receivedGiftsAreListedAcceptedAndRemovedAndASentOneCancelled() throws Exception {
        // Two other accounts send one gift each to the account that signs in next.
        JSONObject first = ScreenDriver.account("Asha"), second = ScreenDriver.account("Neel");
        JSONObject me = ScreenDriver.signIn("Tara");
        String accepted = sendRose(first, me), cancelled = sendRose(second, me);

        AllGift all = ScreenDriver.open(AllGift.class);
        ScreenDriver.await("the gift list", () -> all.adapter.getItemCount() == 2);
        // Accepting a gift finishes the acceptance screen, and the server then marks the gift
        // accepted as "1".
        Acceptance accept = (Acceptance) tapRow(all, accepted, R.id.all_gift_accept_button);
        ScreenDriver.tap(accept.findViewById(R.id.acceptance_acceptbutton));
        ScreenDriver.await("the acceptance reply", () -> accept.isFinishing());
        assertEquals("1", gift(me, accepted).getString("accepted"));

        // A new AllGift screen is built. The accepted gift is still listed, so the count stays at
        // 2.
        AllGift again = ScreenDriver.open(AllGift.class);
        ScreenDriver.await("the gift list", () -> again.adapter.getItemCount() == 2);
        DeleteGift remove = (DeleteGift) tapRow(again, accepted, R.id.giftdelete);
        remove.findViewById(R.id.delete_gift_action).performClick();
        ScreenDriver.await("the hide reply", () -> remove.isFinishing());
        // gift() returns null once the server no longer lists the gift for this account.
        assertEquals(null, gift(me, accepted));

        // Switches to the second sender. Its list holds only the gift it sent, and deleting that
        // gift cancels it on the sender's side.
        ScreenDriver.use(second);
        AllGift sent = ScreenDriver.open(AllGift.class);
        ScreenDriver.await("the gift list", () -> sent.adapter.getItemCount() == 1);
        DeleteGift cancel = (DeleteGift) tapRow(sent, cancelled, R.id.giftdelete);
        cancel.findViewById(R.id.delete_gift_action).performClick();
        ScreenDriver.await("the cancel reply", () -> cancel.isFinishing());
        assertEquals(null, gift(second, cancelled));
    }

    @Test
    public void failedAcceptanceAndSendLeaveOrOfferTheRetry() throws Exception {
        JSONObject from = ScreenDriver.account("Dev");
        JSONObject me = ScreenDriver.signIn("Lila");
        String uid = sendRose(from, me);
        AllGift all = ScreenDriver.open(AllGift.class);
        ScreenDriver.await("the gift list", () -> all.adapter.getItemCount() == 1);
        Acceptance accept = (Acceptance) tapRow(all, uid, R.id.all_gift_accept_button);
        // The token is broken only after the acceptance screen is open, so only the accept request
        // fails. The screen still finishes, and the gift stays unaccepted as "0".
        badToken();
        ScreenDriver.tap(accept.findViewById(R.id.acceptance_acceptbutton));
        ScreenDriver.await("the acceptance error", () -> accept.isFinishing());
        assertEquals("0", gift(me, uid).getString("accepted"));

        // The send screen is built straight from extras. The token is still bad, so this send
        // fails too.
        GiftSendActivity send = ScreenDriver.open(GiftSendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GiftSendActivity.class).putExtra("buddy_id", from.getString("user_id")).putExtra("buddy_name", "Dev")
                .putExtra("gcost", "10").putExtra("gname", "Rose").putExtra("gvirtual", "1").putExtra("gcode", "rose"));
        View button = send.findViewById(R.id.sendgiftbutton);
        button.performClick();
        // The button stays disabled while the request is running. After the failure it is enabled
        // again and the error view is shown, so the user can retry.
        assertTrue(!button.isEnabled());
        ScreenDriver.await("the send error", button::isEnabled);
        assertEquals(View.VISIBLE, send.findViewById(R.id.gift_send_error).getVisibility());
    }

    /** Taps a button on the row of the gift with this uid, and builds the screen it opens. */
    private static Activity tapRow(AllGift all, String uid, int button) {
        // Only the rows that are laid out are searched, and getChildAdapterPosition maps each row
        // to its entry in allgiftlist.
        RecyclerView list = all.findViewById(R.id.recyler_all_gift);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Gift gift = all.allgiftlist.get(list.getChildAdapterPosition(row));
            if (uid.equals(gift.uid)) {
                row.findViewById(button).performClick();
                // getNextStartedActivity uses up the intent that the tap started. Its class is
                // found by name and built through ScreenDriver.open.
                Intent next = shadowOf(all).getNextStartedActivity();
                try {
                    return ScreenDriver.open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // If no laid-out row has this uid, the test fails.
        throw new AssertionError("no row for gift " + uid);
    }

    private static String sendRose(JSONObject from, JSONObject to) throws Exception {
        // client_gift_id includes System.nanoTime(), so each call sends a different value. The uid
        // field of the reply identifies the new gift.
        return ScreenDriver.post(ALL_URL.URL_SENDGIFT, new JSONObject().put("token", from.getString("token"))
                .put("giftreceiver", to.getString("user_id")).put("giftname", "Rose").put("giftcost", "10")
                .put("giftvirtual", "1").put("giftcode", "rose").put("client_gift_id", "gift-" + System.nanoTime()))
                .getString("uid");
    }

    /** The gift as the account's gift list shows it, or null once hidden or cancelled. */
    private static JSONObject gift(JSONObject account, String uid) throws Exception {
        JSONArray gifts = ScreenDriver.get(KarmaEnvironment.DJANGO_BASE_URL + "communications/v1/gifts/?limit=100",
                account.getString("token")).getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            // Matches the gift by uid in the returned list and returns null when no entry matches.
            if (uid.equals(gifts.getJSONObject(i).getString("uid"))) return gifts.getJSONObject(i);
        }
        return null;
    }

    /**
     * Stores a token that the server rejects, so the next request that reads TOKEN_1 fails.
     */
    private static void badToken() {
        prefs().putString("TOKEN_1", "not-a-token").commit();
    }

    /**
     * Returns a new editor for the default preferences, which the tests also read the token from.
     * Callers commit it themselves.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }
}
