/*
 * Calls ChatClient's requests directly and checks what they leave in ChatLocalStore, then drives
 * the chat list's buttons. The result helper turns each request's completion callback into a
 * string, "true" or "false " plus the error code, and waits for it on the main looper. A peer
 * account seeds each thread by sending through comms "chat/send/" with its own token before the
 * user acts. The store keys messages by the user's id and by a thread id built from both user ids.
 * The later checks look at the server, through its threads endpoint, or at the store's last event
 * id, to show the deletions hold.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chat client's requests and their replies in the local store, and the chat list's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Shared by the client calls and the store lookups in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void historySendReadAndThreadPagesReachTheLocalStore() throws Exception {
        JSONObject peer = ScreenDriver.account("Ravi");
        JSONObject me = ScreenDriver.signIn("Asha");
        String myId = me.getString("user_id"), peerId = peer.getString("user_id");
        // Sent by the peer before any history is loaded, so it becomes message 0 of the thread.
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", myId).put("text", "Hello Asha")
                .put("client_message_id", "p-1"), peer.getString("token"));
        ChatLocalStore store = ChatLocalStore.get(app);
        // Built from both ids, this is the key that the store's thread queries use.
        String thread = ChatPaths.threadId(myId, peerId);

        assertEquals("true", result(c -> ChatClient.loadHistory(app, peerId, "Ravi", "", false, c)));
        assertTrue(store.historyInitialized(myId, thread));
        assertEquals("Hello Asha", store.recentMessages(myId, thread).get(0).text);

        // The reply goes after the peer's message at index 1 and is marked sent once the server
        // accepts it.
        assertEquals("true", result(c -> ChatClient.send(app, peerId, "Ravi", "", "Hi Ravi", c)));
        List<ChatMessage> messages = store.recentMessages(myId, thread);
        assertEquals("Hi Ravi", messages.get(1).text);
        assertEquals(ChatLocalStore.DELIVERY_SENT, messages.get(1).deliveryState);

        assertEquals("true", result(c -> ChatClient.markRead(app, peerId, c)));
        AtomicReference<String> page = new AtomicReference<>();
        // A null cursor asks for the first page. The callback reports success, whether more pages
        // follow, and the next cursor.
        ChatClient.loadThreadPage(app, null, (success, hasMore, next) -> page.set(success + " " + hasMore));
        ScreenDriver.await("the thread page", () -> page.get() != null);
        // "true false": the one thread fits on the first page, so there are no more.
        assertEquals("true false", page.get());
        assertTrue(store.threadPagesInitialized(myId));
        List<ChatThreadSummary> threads = store.recentThreads(myId);
        assertEquals(peerId, threads.get(0).peerId);
        // markRead, run earlier, has cleared the unread count to 0.
        assertEquals(0, threads.get(0).unreadCount);
    }

    @Test
    public void refusedRequestsFailTheirCompletionsAndLeaveTheSendFailed() throws Exception {
        JSONObject peer = ScreenDriver.account("Mona");
        JSONObject me = ScreenDriver.signIn("Ishan");
        String myId = me.getString("user_id"), peerId = peer.getString("user_id");
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", myId).put("text", "Are you there")
                .put("client_message_id", "p-2"), peer.getString("token"));
        // History is loaded while the token still works, so the thread already exists locally
        // before the requests start to fail.
        assertEquals("true", result(c -> ChatClient.loadHistory(app, peerId, "Mona", "", false, c)));
        // Replaces the stored token with one the server refuses. commit() writes it at once, so
        // the next request already uses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TOKEN_1", "not-a-token").commit();

        // Only the "false" prefix is checked, whatever the error code is.
        assertTrue(result(c -> ChatClient.send(app, peerId, "Mona", "", "Hello", c)).startsWith("false"));
        List<ChatMessage> messages = ChatLocalStore.get(app).recentMessages(myId, ChatPaths.threadId(myId, peerId));
        // The last message is the send that was just refused, and it stays in the store marked
        // failed.
        assertEquals(ChatLocalStore.DELIVERY_FAILED, messages.get(messages.size() - 1).deliveryState);
        assertTrue(result(c -> ChatClient.markRead(app, peerId, c)).startsWith("false"));
        assertTrue(result(c -> ChatClient.deleteThread(app, peerId, c)).startsWith("false"));
        assertTrue(result(c -> ChatClient.deleteAllThreads(app, c)).startsWith("false"));
        AtomicReference<String> page = new AtomicReference<>();
        ChatClient.loadThreadPage(app, null, (success, hasMore, next) -> page.set(success + " " + next));
        ScreenDriver.await("the thread page error", () -> page.get() != null);
        // A page that fails gives a null next cursor.
        assertEquals("false null", page.get());
    }

    @Test
    public void chatListShowsSyncedThreadsGoesHomeAndDeletesAll() throws Exception {
        JSONObject peer = ScreenDriver.account("Dev"), me = ScreenDriver.account("Tara");
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", me.getString("user_id"))
                .put("text", "Good morning").put("client_message_id", "p-3"), peer.getString("token"));
        // Signing in starts the chat sync (MyApplication watches USER_ID), so the message is
        // sent first.
        ScreenDriver.online();
        ScreenDriver.use(me);
        All_chat_New chats = ScreenDriver.open(All_chat_New.class);
        RecyclerView list = chats.findViewById(R.id.allmessageRecyclerView);
        ScreenDriver.await("the synced thread", () -> list.getAdapter().getItemCount() == 1);

        chats.findViewById(R.id.back_lay).performClick();
        // Back goes to the call directory.
        assertEquals(".CallDirectoryActivity", ScreenDriver.started(chats));

        chats.findViewById(R.id.deleteall_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirmation starts the delete-all.
        ScreenDriver.await("the emptied list", () -> list.getAdapter().getItemCount() == 0);
        // Asks the server itself, with the user's token, to show that the threads are gone there
        // too and not only from the list.
        assertEquals(0, ScreenDriver.get(KarmaEnvironment.DJANGO_BASE_URL + "communications/v1/chat/threads/?limit=50",
                me.getString("token")).getJSONArray("threads").length());
        // Deleting all threads leaves the list screen open.
        assertFalse(chats.isFinishing());
    }

    @Test
    public void clearedChatsStayClearedWhenTheListOpensAgain() throws Exception {
        JSONObject peer = ScreenDriver.account("Dev"), me = ScreenDriver.signIn("Tara");
        String myId = me.getString("user_id");
        All_chat_New chats = ScreenDriver.open(All_chat_New.class);
        ScreenDriver.await("the empty list", () -> chats.findViewById(R.id.all_chat_empty_state).getVisibility() == View.VISIBLE);
        // Sent once the list has synced, so it arrives through the realtime inbox.
        ScreenDriver.comms("chat/send/", new JSONObject().put("peer_id", myId).put("text", "Good evening")
                .put("client_message_id", "p-4"), peer.getString("token"));
        RecyclerView list = chats.findViewById(R.id.allmessageRecyclerView);
        // The message reached the open list live, with no reload.
        ScreenDriver.await("the new thread", () -> list.getAdapter().getItemCount() == 1);
        chats.findViewById(R.id.deleteall_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenDriver.await("the emptied list", () -> list.getAdapter().getItemCount() == 0);

        chats.findViewById(R.id.back_lay).performClick();
        All_chat_New again = ScreenDriver.open(All_chat_New.class);
        // A positive last event id means the reopened list has caught up on the stream, including
        // the earlier message, before its count is read.
        ScreenDriver.await("the catch-up", () -> ChatLocalStore.get(app).lastEventId(myId) > 0);
        // The catch-up must not bring the deleted thread back.
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.allmessageRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void chatListDoesNotShowOverTheLockScreen() throws Exception {
        ScreenDriver.signIn("Tara");
        int flags = ScreenDriver.open(All_chat_New.class).getWindow().getAttributes().flags;
        // Masks both flags, so the check fails if either one is set.
        assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD));
    }

    /** Runs a chat request and waits for its completion: "true", or "false" and the error code. */
    private static String result(java.util.function.Consumer<ChatClient.Completion> request) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        // Success sets "true". Failure sets "false " followed by the code, for example "false 401"
        // for a code of 401.
        request.accept((success, code) -> outcome.set(success ? "true" : "false " + code));
        // Polls until the completion has run, since the requests finish on their own.
        ScreenDriver.await("the chat reply", () -> outcome.get() != null);
        return outcome.get();
    }
}
