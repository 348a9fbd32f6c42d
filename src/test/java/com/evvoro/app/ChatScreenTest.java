package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat inbox, and a conversation: its history, a reply, and the ways out to the creator's profile and gifts. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Test
    public void conversationLoadsHistorySendsAReplyAndOpensProfileAndGifts() throws Exception {
        JSONObject creator = ScreenDriver.creator(1);
        JSONObject me = ScreenDriver.signIn("Asha");
        // The creator sends this before the chat opens, so it shows up as the one message of
        // history. The random client_message_id keeps each send distinct.
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", me.getString("user_id")).put("text", "Hi Asha")
                .put("client_message_id", UUID.randomUUID().toString()), creator.getString("token"));

        MyChat chat = ScreenDriver.open(MyChat.class, new Intent(RuntimeEnvironment.getApplication(), MyChat.class)
                .putExtra("U_ID", creator.getString("user_id")).putExtra("Chat_Name", "Aanya"));
        RecyclerView rows = chat.findViewById(R.id.messageRecyclerView);
        // The adapter is set after the history arrives, so it can still be null when the condition
        // is first checked.
        ScreenDriver.await("the history", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        EditText input = chat.findViewById(R.id.messageArea);
        input.setText("Hello Aanya");
        chat.findViewById(R.id.sendButton).performClick();
        // A send that works both clears the input and appends the message, taking the count from 1
        // to 2.
        ScreenDriver.await("the sent message", () -> input.length() == 0 && rows.getAdapter().getItemCount() == 2);
        // The realtime side signed in with the backend's custom token for this user.
        assertEquals(me.getString("user_id"), FirebaseAuth.getInstance().getCurrentUser().getUid());

        chat.findViewById(R.id.buddy_layout).performClick();
        // ScreenDriver.started gives the short class name of the activity the click started.
        assertEquals(".Buddy_Profiles", ScreenDriver.started(chat));
        chat.findViewById(R.id.chatgift).performClick();
        assertEquals(".GiftActivity", ScreenDriver.started(chat));
    }

    @Test
    public void aCallFromTheChatOfAPeerKnownOnlyFromTheServerOpensTheCallScreen() throws Exception {
        // Granted up front so that the call path does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JSONObject creator = ScreenDriver.creator(1);
        ScreenDriver.signIn("Asha");
        // No local row for the creator: the chat fetches the profile, which names it.
        MyChat chat = ScreenDriver.open(MyChat.class, new Intent(RuntimeEnvironment.getApplication(), MyChat.class)
                .putExtra("U_ID", creator.getString("user_id")));
        TextView title = chat.findViewById(R.id.title_toolbar);
        // Waits for both the title, which comes from the fetched profile, and the wallet.
        // Comparing with 10f exactly works because 10 is exact in a float.
        ScreenDriver.await("the profile and the wallet", () -> "Aanya".contentEquals(title.getText()) && chat.walletInFloat == 10f);

        ScreenDriver.tap(chat.findViewById(R.id.allcall));
        // The tap shows a popup whose content is a list. Clicking its first item is what starts
        // the call screen.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        assertEquals(".CallActivityDeep", ScreenDriver.started(chat));
    }

    @Test
    public void aThreadFirstSeenLiveTakesThePeersNameWhenOpened() throws Exception {
        JSONObject creator = ScreenDriver.creator(1);
        JSONObject me = ScreenDriver.signIn("Asha");
        All_chat_New inbox = ScreenDriver.open(All_chat_New.class);
        // Waiting for the empty state first means the inbox has finished its first load. The
        // message sent next can then only arrive live.
        ScreenDriver.await("the empty inbox", () -> inbox.findViewById(R.id.all_chat_empty_state).getVisibility() == View.VISIBLE);
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", me.getString("user_id")).put("text", "Hi Asha")
                .put("client_message_id", UUID.randomUUID().toString()), creator.getString("token"));
        RecyclerView threads = inbox.findViewById(R.id.allmessageRecyclerView);
        // Counts the rows laid out on screen, not the adapter's items.
        ScreenDriver.await("the thread", () -> threads.getChildCount() == 1);

        threads.getChildAt(0).findViewById(R.id.chat_open).performClick();
        // Opens the intent the inbox row actually started, so MyChat gets the same extras the row
        // passed.
        MyChat chat = ScreenDriver.open(MyChat.class, ScreenDriver.startedIntent(inbox));
        TextView title = chat.findViewById(R.id.title_toolbar);
        ScreenDriver.await("the peer's name", () -> "Aanya".contentEquals(title.getText()));
        // A second inbox opened after the conversation should now show the name learned there
        // instead of a bare id.
        RecyclerView again = ScreenDriver.open(All_chat_New.class).findViewById(R.id.allmessageRecyclerView);
        ScreenDriver.await("the named row", () -> again.getChildCount() == 1
                && "Aanya".contentEquals(((TextView) again.getChildAt(0).findViewById(R.id.buddy_name)).getText()));
    }

    @Test
    public void inboxListsTheThreadAndDeleteAllEmptiesIt() throws Exception {
        JSONObject creator = ScreenDriver.creator(2);
        JSONObject me = ScreenDriver.signIn("Asha");
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", me.getString("user_id")).put("text", "Hi")
                .put("client_message_id", UUID.randomUUID().toString()), creator.getString("token"));
        All_chat_New inbox = ScreenDriver.open(All_chat_New.class);
        RecyclerView threads = inbox.findViewById(R.id.allmessageRecyclerView);
        ScreenDriver.await("the thread", () -> threads.getAdapter() != null && threads.getAdapter().getItemCount() == 1);

        inbox.findViewById(R.id.deleteall_btn).performClick();
        // The confirmation dialog is only shown once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // chat/delete-all clears the chats on the server, not only here.
        assertEquals("All your chats will be deleted from your account.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the empty adapter and the empty-state view must show before the deletion counts as
        // done.
        ScreenDriver.await("the threads deleted", () -> threads.getAdapter().getItemCount() == 0
                && inbox.findViewById(R.id.all_chat_empty_state).getVisibility() == View.VISIBLE);
    }
}
