/*
 * Static entry points for chat network work: sending and retrying messages, paging the thread
 * list, loading one conversation's history, marking a thread read, and deleting one or all
 * threads. Every public method resolves the application context and current user id, checks its
 * inputs, and then issues a GET or POST through KarmaCommunicationsApi with a success listener and
 * a failure listener. The package-private on...Response and on...Error methods apply a result to
 * ChatLocalStore and then report to the caller's completion. Sends store a pending local message
 * before the request, so a later failure has a row it can mark failed. Page loads record the
 * ChatCacheRecovery epoch before the request, and the handler stops writing as soon as that epoch
 * changes.
 */
package com.evvoro.app;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.UUID;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

final class ChatClient {
    /**
     * In this class errorCode is null on success. On failure it is a fixed token such as
     * INVALID_MESSAGE, or one built by errorCode, such as HTTP_500 or NETWORK_ERROR.
     */
    public interface Completion {
        void onComplete(boolean success, String errorCode);
    }

    /**
     * Every failure path in this class reports hasMore false and a null cursor. On success
     * nextCursor is the server's next_cursor object, which can be null.
     */
    public interface ThreadPageCompletion {
        void onComplete(boolean success, boolean hasMore, JSONObject nextCursor);
    }

    private ChatClient() { }

    /**
     * Falls back to the given context when there is no application context, so callers always get
     * a usable Context.
     */
    private static Context appContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext == null ? context : applicationContext;
    }

    public static void send(Context context,
                     String peerId,
                     String peerName,
                     String peerPic,
                     String rawText,
                     Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        // The text is normalized once, so the stored pending message and the request payload carry
        // the same string.
        String text = ChatTextValidator.normalize(rawText);
        // The repair check runs before validation. While a repair is running, even invalid input
        // gets CHAT_CACHE_REPAIRING, and nothing is written to the store.
        if (ChatCacheRecovery.isRepairing(appContext)) {
            completion.onComplete(false, "CHAT_CACHE_REPAIRING");
            return;
        }
        if (
            !ChatPaths.isUsableUserId(currentUserId)
                || !ChatPaths.isUsableUserId(peerId)
                || !ChatTextValidator.isValidMessage(text)
        ) {
            completion.onComplete(false, "INVALID_MESSAGE");
            return;
        }

        // A fresh random UUID identifies this send. retry later requires this field to parse as a
        // UUID, and the server reply must echo it back exactly.
        String clientMessageId = UUID.randomUUID().toString();
        ChatLocalStore store = ChatLocalStore.get(appContext);
        // The thread row and the pending message are written before the network call. The message
        // shows at once, and a failure has a local row to mark failed.
        store.ensureThread(currentUserId, peerId, peerName, peerPic);
        store.putPendingMessage(
            currentUserId,
            peerId,
            peerName,
            peerPic,
            clientMessageId,
            text,
            System.currentTimeMillis()
        );
        submitMessage(
            appContext,
            currentUserId,
            peerId,
            peerName,
            peerPic,
            clientMessageId,
            text,
            completion
        );
    }

    public static void retry(Context context,
                      String peerId,
                      String peerName,
                      String peerPic,
                      ChatMessage message,
                      Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (ChatCacheRecovery.isRepairing(appContext)) {
            completion.onComplete(false, "CHAT_CACHE_REPAIRING");
            return;
        }
        // A null id becomes an empty string, which UUID.fromString rejects, so a message without a
        // client id cannot be retried.
        String clientMessageId = message.clientMessageId == null ? "" : message.clientMessageId.trim();
        String text = ChatTextValidator.normalize(message.text);
        try {
            UUID.fromString(clientMessageId);
        } catch (IllegalArgumentException e) {
            completion.onComplete(false, "INVALID_MESSAGE");
            return;
        }
        // Only a message in delivery state 2, sent by the current user to this peer and with
        // still-valid text, qualifies. The original client id is reused instead of generating a
        // new one.
        if (
            message.deliveryState != 2
                || !currentUserId.equals(message.senderId)
                || !peerId.equals(message.receiverId)
                || !ChatTextValidator.isValidMessage(text)
        ) {
            completion.onComplete(false, "INVALID_MESSAGE");
            return;
        }
        // The row goes back to state 0 before resubmitting. The failure paths of submitMessage and
        // onSubmitMessageError mark it failed again.
        ChatLocalStore.get(appContext)
            .markPendingState(currentUserId, clientMessageId, 0);
        submitMessage(
            appContext,
            currentUserId,
            peerId,
            peerName,
            peerPic,
            clientMessageId,
            text,
            completion
        );
    }

    /**
     * Shared by send and retry. Both have already stored a pending row under clientMessageId, so
     * the payload failure path here and onSubmitMessageError mark that row failed before
     * reporting.
     */
    private static void submitMessage(Context context,
                                      String currentUserId,
                                      String peerId,
                                      String peerName,
                                      String peerPic,
                                      String clientMessageId,
                                      String text,
                                      Completion completion) {
        ChatLocalStore store = ChatLocalStore.get(context);
        JSONObject payload = new JSONObject();
        try {
            payload.put("peer_id", peerId);
            payload.put("text", text);
            payload.put("client_message_id", clientMessageId);
        } catch (Exception e) {
            store.markPendingFailed(currentUserId, clientMessageId);
            completion.onComplete(false, "INVALID_MESSAGE");
            return;
        }
        // The listeners are built with the same values that onSubmitMessageResponse and
        // onSubmitMessageError take, apart from the response or error.
        KarmaCommunicationsApi.post(
            context,
            "chat/send/",
            payload,
            /* onSuccess */new ChatTask(currentUserId, clientMessageId, store, completion, peerName, peerPic),
            /* onFailure */new KarmaResponseListener(store, currentUserId, clientMessageId, completion, 0)
        );
    }

    static void onSubmitMessageError(ChatLocalStore store,
                                     String currentUserId,
                                     String clientMessageId,
                                     Completion completion,
                                     VolleyError error) {
        // Marks the row failed first, then reports HTTP_<status> when a response arrived, or
        // NETWORK_ERROR when it did not.
        store.markPendingFailed(currentUserId, clientMessageId);
        completion.onComplete(false, errorCode(error));
    }

    /**
     * Accepts the reply only if its message object parses and its clientMessageId equals the one
     * sent. A missing object or a different id marks the row failed and reports INVALID_RESPONSE.
     */
    static void onSubmitMessageResponse(String currentUserId, String clientMessageId,
                                        ChatLocalStore store, Completion completion,
                                        String peerName, String peerPic, JSONObject response) {
        ChatMessage serverMessage = ChatWire.serverMessage(
            response.optJSONObject("message"),
            currentUserId
        );
        if (serverMessage == null || !clientMessageId.equals(serverMessage.clientMessageId)) {
            store.markPendingFailed(currentUserId, clientMessageId);
            completion.onComplete(false, "INVALID_RESPONSE");
            return;
        }
        // The server's copy is written through upsertRemoteMessage. This method makes no separate
        // pending-state change.
        store.upsertRemoteMessage(
            currentUserId,
            serverMessage,
            0L,
            peerName,
            peerPic,
            false
        );
        completion.onComplete(true, null);
    }

    /**
     * Fetches one page of thread summaries, PAGE_SIZE (50) at a time. A null cursor, or one that
     * lacks either id, requests the first page.
     */
    public static void loadThreadPage(Context context,
                               JSONObject cursor,
                               ThreadPageCompletion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (!ChatPaths.isUsableUserId(currentUserId)) {
            completion.onComplete(false, false, null);
            return;
        }
        if (ChatCacheRecovery.isRepairing(appContext)) {
            completion.onComplete(false, false, null);
            return;
        }
        String path = "chat/threads/?limit=" + ChatPaths.PAGE_SIZE;
        if (cursor != null) {
            String beforeMessageId = cursor.optString("before_message_id", "");
            String beforeMembershipId = cursor.optString("before_membership_id", "");
            // Both ids are needed to resume. If the cursor holds only before_message_id "90",
            // neither id is added and the first page is fetched again.
            if (!beforeMessageId.isEmpty() && !beforeMembershipId.isEmpty()) {
                path += "&before_message_id=" +
                    KarmaCommunicationsApi.queryValue(beforeMessageId) +
                    "&before_membership_id=" +
                    KarmaCommunicationsApi.queryValue(beforeMembershipId);
            }
        }
        ChatLocalStore store = ChatLocalStore.get(appContext);
        // The epoch is read before the request so that the response handler can tell whether a
        // repair happened in between.
        long epoch = ChatCacheRecovery.currentEpoch(appContext);
        // The success listener gets the same values as onLoadThreadPageResponse, and failures are
        // reported without any detail.
        KarmaCommunicationsApi.get(
            appContext,
            path,
            /* onSuccess */new ChatSendSuccessCallback(currentUserId, store, appContext, epoch, completion),
            /* onFailure */new CallbackDispatcher(completion, 2)
        );
    }

    static void onLoadThreadPageResponse(String currentUserId, ChatLocalStore store,
                                         Context appContext, long epoch,
                                         ThreadPageCompletion completion, JSONObject response) {
        // A missing threads array is treated as an empty page. Entries that do not parse into a
        // summary are skipped.
        JSONArray threads = response.optJSONArray("threads");
        if (threads != null) {
            for (int i = 0; i < threads.length(); i++) {
                ChatThreadSummary summary = ChatWire.threadSummary(
                    threads.optJSONObject(i),
                    currentUserId
                );
                if (summary != null) {
                    store.saveThreadSummary(currentUserId, summary);
                }
                // Checked after every entry, whether or not it parsed. If the epoch moved,
                // summaries already saved stay, but the page is not marked and the caller gets a
                // failure.
                if (ChatCacheRecovery.currentEpoch(appContext) != epoch) {
                    completion.onComplete(false, false, null);
                    return;
                }
            }
        }
        boolean hasMore = response.optBoolean("has_more", false);
        JSONObject nextCursor = response.optJSONObject("next_cursor");
        // Cursor ids arrive as strings and go through positiveLong, so absent, non-numeric or
        // negative values become 0.
        long beforeMessageId = positiveLong(
            nextCursor == null
                ? null
                : nextCursor.optString("before_message_id", "")
        );
        long beforeMembershipId = positiveLong(
            nextCursor == null
                ? null
                : nextCursor.optString("before_membership_id", "")
        );
        // A page that claims more results needs a usable cursor. For example, has_more true with
        // before_membership_id "x" gives 0 and fails without marking the page. When has_more is
        // false, zero ids are accepted.
        if (hasMore && (beforeMessageId <= 0L || beforeMembershipId <= 0L)) {
            completion.onComplete(false, false, null);
            return;
        }
        // Paging state is recorded only after the cursor check, so this method never stores
        // hasMore true with a zero id.
        store.markThreadPage(
            currentUserId,
            hasMore,
            beforeMessageId,
            beforeMembershipId
        );
        // The raw next_cursor object is returned. loadThreadPage reads the same two keys from it
        // when it is passed back in.
        completion.onComplete(true, hasMore, nextCursor);
    }

    static void onLoadThreadPageError(ThreadPageCompletion completion, VolleyError error) {
        // The error is ignored, so every failure looks the same to the caller.
        completion.onComplete(false, false, null);
    }

    /**
     * Loads one page of messages exchanged with peerId. With older true it continues below the
     * oldest remote message stored locally. With older false it fetches the newest page.
     */
    public static void loadHistory(Context context,
                            String peerId,
                            String peerName,
                            String peerPic,
                            boolean older,
                            Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (!ChatPaths.isUsableUserId(currentUserId) || !ChatPaths.isUsableUserId(peerId)) {
            completion.onComplete(false, "INVALID_PEER");
            return;
        }
        if (ChatCacheRecovery.isRepairing(appContext)) {
            completion.onComplete(false, "CHAT_CACHE_REPAIRING");
            return;
        }
        ChatLocalStore store = ChatLocalStore.get(appContext);
        String threadId = ChatPaths.threadId(currentUserId, peerId);
        store.ensureThread(currentUserId, peerId, peerName, peerPic);
        long epoch = ChatCacheRecovery.currentEpoch(appContext);
        // Repair is checked again because ensureThread and the epoch read happen between the
        // checks, and a repair that started in that gap is caught here.
        if (ChatCacheRecovery.isRepairing(appContext)) {
            completion.onComplete(false, "CHAT_CACHE_REPAIRING");
            return;
        }
        // When the store holds no remote message, the id is 0 and no before_message_id is sent. A
        // request for older messages in an empty thread then gets the newest page.
        long beforeMessageId = older ? store.oldestRemoteMessageId(currentUserId, threadId) : 0L;
        // An epoch change during the store read stops the method before any request is sent.
        if (ChatCacheRecovery.currentEpoch(appContext) != epoch) {
            completion.onComplete(false, "CHAT_CACHE_REPAIRED");
            return;
        }

        String path = "chat/history/?peer_id=" +
            KarmaCommunicationsApi.queryValue(peerId) +
            "&limit=" + ChatPaths.PAGE_SIZE +
            (beforeMessageId > 0L ? "&before_message_id=" + beforeMessageId : "");
        // The success callback writes each parsed message and records the paging flag only if
        // every write happened in the same epoch.
        KarmaCommunicationsApi.get(
            appContext,
            path,
            /* onSuccess */response -> {
                JSONArray messages = response.optJSONArray("messages");
                if (messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        ChatMessage message = ChatWire.serverMessage(
                            messages.optJSONObject(i),
                            currentUserId
                        );
                        if (message != null) {
                            store.upsertRemoteMessage(
                                currentUserId,
                                message,
                                0L,
                                peerName,
                                peerPic,
                                false
                            );
                            // The epoch is checked after each stored message. On a change the loop
                            // stops, markHistoryPage is skipped, and CHAT_CACHE_REPAIRED is
                            // reported.
                            if (ChatCacheRecovery.currentEpoch(appContext) != epoch) {
                                completion.onComplete(false, "CHAT_CACHE_REPAIRED");
                                return;
                            }
                        }
                    }
                }
                // has_more defaults to false when the field is absent.
                store.markHistoryPage(
                    currentUserId,
                    threadId,
                    response.optBoolean("has_more", false)
                );
                completion.onComplete(true, null);
            },
            /* onFailure */error -> {
                // A 404 for the newest page counts as an empty conversation: history is marked
                // with no more pages and success is reported. A 404 while paging older messages
                // stays a failure and is reported as HTTP_404.
                if (statusCode(error) == HttpURLConnection.HTTP_NOT_FOUND && !older) {
                    store.markHistoryPage(currentUserId, threadId, false);
                    completion.onComplete(true, null);
                    return;
                }
                completion.onComplete(false, errorCode(error));
            }
        );
    }

    /**
     * Acknowledges reading up to the newest remote message held locally, which may be older than
     * the newest one on the server.
     */
    public static void markRead(Context context, String peerId, Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (!ChatPaths.isUsableUserId(currentUserId) || !ChatPaths.isUsableUserId(peerId)) {
            completion.onComplete(false, "INVALID_PEER");
            return;
        }
        ChatLocalStore store = ChatLocalStore.get(appContext);
        String threadId = ChatPaths.threadId(currentUserId, peerId);
        long newestVisible = store.latestRemoteMessageId(currentUserId, threadId);
        // With no remote message stored there is nothing to acknowledge, so success is reported
        // without a request.
        if (newestVisible <= 0L) {
            completion.onComplete(true, null);
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("peer_id", peerId);
            payload.put("through_message_id", String.valueOf(newestVisible));
        } catch (Exception e) {
            completion.onComplete(false, "INVALID_CURSOR");
            return;
        }
        KarmaCommunicationsApi.post(
            appContext,
            "chat/read/",
            payload,
            /* onSuccess */new ChatSendSuccessCallback(newestVisible, completion, store, currentUserId, threadId),
            /* onFailure */new ChatFailureListener(completion, 0)
        );
    }

    /**
     * The server must confirm at least the id that was sent. For example, with newestVisible 300,
     * a reply of "298", "" or "-1" parses to 298 or 0, and the method reports INVALID_RESPONSE
     * without touching the store.
     */
    static void onMarkReadResponse(long newestVisible, Completion completion, ChatLocalStore store,
                                   String currentUserId, String threadId, JSONObject response) {
        long lastRead = positiveLong(response.optString("last_read_message_id", ""));
        if (lastRead < newestVisible) {
            completion.onComplete(false, "INVALID_RESPONSE");
            return;
        }
        store.markThreadRead(currentUserId, threadId, lastRead);
        completion.onComplete(true, null);
    }

    static void onMarkReadError(Completion completion, VolleyError error) {
        completion.onComplete(false, errorCode(error));
    }

    /**
     * No local data changes before the server responds. onDeleteThreadError leaves the store
     * untouched.
     */
    public static void deleteThread(Context context, String peerId, Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (!ChatPaths.isUsableUserId(currentUserId) || !ChatPaths.isUsableUserId(peerId)) {
            completion.onComplete(false, "INVALID_PEER");
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("peer_id", peerId);
        } catch (Exception e) {
            completion.onComplete(false, "INVALID_PEER");
            return;
        }
        KarmaCommunicationsApi.post(
            appContext,
            "chat/delete/",
            payload,
            /* onSuccess */new KarmaResponseListener(appContext, currentUserId, peerId, completion, 0),
            /* onFailure */new ChatFailureListener(completion, 1)
        );
    }

    /**
     * Rebuilds the thread id from the two user ids, so it matches the key the other methods use
     * for this pair.
     */
    static void onDeleteThreadResponse(Context appContext,
                                       String currentUserId,
                                       String peerId,
                                       Completion completion,
                                       JSONObject response) {
        ChatLocalStore.get(appContext)
            .deleteThread(currentUserId, ChatPaths.threadId(currentUserId, peerId));
        completion.onComplete(true, null);
    }

    /**
     * Posts an empty JSON object. The only local check is on the current user id.
     */
    public static void deleteAllThreads(Context context, Completion completion) {
        Context appContext = appContext(context);
        String currentUserId = KarmaCommunicationsApi.currentUserId(appContext);
        if (!ChatPaths.isUsableUserId(currentUserId)) {
            completion.onComplete(false, "INVALID_USER");
            return;
        }
        KarmaCommunicationsApi.post(
            appContext,
            "chat/delete-all/",
            new JSONObject(),
            /* onSuccess */new KarmaTaskCallback(appContext, currentUserId, completion, 0),
            /* onFailure */new ChatFailureListener(completion, 2)
        );
    }

    static void onDeleteAllThreadsResponse(Context appContext,
                                           String currentUserId,
                                           Completion completion,
                                           JSONObject response) {
        ChatLocalStore.get(appContext).deleteAllThreads(currentUserId);
        // After every thread is removed, thread-list paging is reset to hasMore false with zero
        // cursor ids, replacing any cursor saved before the wipe.
        ChatLocalStore.get(appContext).markThreadPage(currentUserId, false, 0L, 0L);
        completion.onComplete(true, null);
    }

    static void onDeleteThreadError(Completion completion, VolleyError error) {
        completion.onComplete(false, errorCode(error));
    }

    static void onDeleteAllThreadsError(Completion completion, VolleyError error) {
        completion.onComplete(false, errorCode(error));
    }

    /**
     * Parses a trimmed decimal string and clamps it at 0. For example, " 42 " gives 42, "-5" gives
     * 0, and null or "abc" gives 0 through the NumberFormatException path.
     */
    private static long positiveLong(String value) {
        try {
            return Math.max(0L, Long.parseLong(value == null ? "" : value.trim()));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }


    /**
     * Returns 0 when Volley has no network response attached to the error.
     */
    private static int statusCode(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        return response == null ? 0 : response.statusCode;
    }

    /**
     * Maps a status of 404 to "HTTP_404", and a missing response (status 0) to "NETWORK_ERROR".
     */
    private static String errorCode(VolleyError error) {
        int statusCode = statusCode(error);
        return statusCode > 0 ? "HTTP_" + statusCode : "NETWORK_ERROR";
    }
}
