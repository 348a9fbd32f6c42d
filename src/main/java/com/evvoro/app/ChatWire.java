/*
 * Turns chat payloads from three sources into ChatMessage or ChatThreadSummary objects and returns
 * null for anything that fails validation; the sources are realtime-database snapshots, push data
 * maps and server JSON. Every message path goes through checkedMessage, which trims fields,
 * normalizes the text and requires the current user to be a party to the named thread. Event ids
 * are parsed as non-negative longs and formatted as fixed-width keys, so string order follows
 * numeric order.
 */
package com.evvoro.app;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import com.google.firebase.database.DataSnapshot;

final class ChatWire {
    private ChatWire() {
    }

    /**
     * Shared gate for all message sources: the id must parse to a positive long, all three user
     * ids must be usable, and the current user must be the sender or the recipient. The thread id
     * must equal what ChatPaths.threadId builds from sender and recipient, the normalized text
     * must be valid and the timestamp positive. Any failure returns null rather than a partial
     * message.
     */
    private static ChatMessage checkedMessage(String messageId, String threadId, String senderId,
                                               String recipientId, String text, long createdAtMs,
                                               String clientMessageId, String currentUserId) {
        String id = clean(messageId);
        String thread = clean(threadId);
        String sender = clean(senderId);
        String recipient = clean(recipientId);
        String body = ChatTextValidator.normalize(text);
        if (positiveLong(id) <= 0
                || !ChatPaths.isUsableUserId(currentUserId)
                || !ChatPaths.isUsableUserId(sender)
                || !ChatPaths.isUsableUserId(recipient)
                || (!currentUserId.equals(sender) && !currentUserId.equals(recipient))
                || !ChatPaths.threadId(sender, recipient).equals(thread)
                || !ChatTextValidator.isValidMessage(body)
                || createdAtMs <= 0) {
            return null;
        }
        ChatMessage message = new ChatMessage(
                id,
                thread,
                sender,
                recipient,
                body,
                createdAtMs,
                false,
                null
        );
        message.clientMessageId = clean(clientMessageId);
        message.deliveryState = 1;
        return message;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * A missing, non-numeric or negative e child gives 0, so 0 means no usable event id.
     */
    public static long compactEventId(DataSnapshot payload) {
        return positiveLong(stringValue(payload.child("e")));
    }

    /**
     * The one-letter children are passed in order as message id, thread, sender, recipient, body
     * and creation time; compact payloads carry no client id, so it stays empty.
     */
    public static ChatMessage compactMessage(DataSnapshot payload, String currentUserId) {
        return checkedMessage(
                stringValue(payload.child("m")),
                stringValue(payload.child("t")),
                stringValue(payload.child("s")),
                stringValue(payload.child("r")),
                stringValue(payload.child("b")),
                longValue(payload.child("a")),
                "",
                currentUserId
        );
    }

    public static long eventId(JSONObject event) {
        if (event == null) return 0L;
        return positiveLong(event.optString("event_id", ""));
    }

    /**
     * Zero-pads to 20 digits, so 42 becomes 00000000000000000042 and keys sort lexically in
     * numeric order. Negatives are clamped to 0, and the 19 digits of Long.MAX_VALUE still fit.
     */
    public static String eventKey(long eventId) {
        return String.format(Locale.ROOT, "%020d", Math.max(0L, eventId));
    }

    public static String eventKeyAfter(long eventId) {
        long bounded = Math.max(0L, eventId);
        // Not incrementing at Long.MAX_VALUE avoids wrapping to a negative value, which eventKey
        // would clamp to the all-zero key.
        if (bounded != Long.MAX_VALUE) bounded++;
        return eventKey(bounded);
    }

    /**
     * Push data names only the sender, so the current user is passed as the recipient. The thread
     * check therefore ties the message to the sender and the current user, and an unparsable
     * created_at_ms becomes 0, which rejects the message.
     */
    public static ChatMessage fcmMessage(Map<String, String> data, String currentUserId) {
        return checkedMessage(
                clean(data.get("message_id")),
                clean(data.get("thread_id")),
                clean(data.get("sender_id")),
                currentUserId,
                clean(data.get("message")),
                positiveLong(data.get("created_at_ms")),
                "",
                currentUserId
        );
    }

    /**
     * Numbers are clamped at 0; anything else, including a numeric string, goes through
     * positiveLong, so "1700" and 1700 give the same result.
     */
    private static long longValue(DataSnapshot payload) {
        Object raw = payload.getValue();
        if (raw instanceof Number) {
            return Math.max(0L, ((Number) raw).longValue());
        }
        return positiveLong(raw == null ? "" : String.valueOf(raw));
    }

    /**
     * Trims, then parses: " 7 " gives 7, while "-3", "abc", null and out-of-range numbers all give
     * 0.
     */
    public static long positiveLong(String value) {
        try {
            return Math.max(0L, Long.parseLong(clean(value)));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static ChatMessage serverMessage(JSONObject value, String currentUserId) {
        if (value == null) return null;
        return checkedMessage(
                value.optString("message_id", ""),
                value.optString("thread_id", ""),
                value.optString("sender_id", ""),
                value.optString("recipient_id", ""),
                value.optString("text", ""),
                value.optLong("created_at_ms", 0L),
                value.optString("client_message_id", ""),
                currentUserId
        );
    }

    private static String stringValue(DataSnapshot payload) {
        Object raw = payload.getValue();
        return raw == null ? "" : String.valueOf(raw).trim();
    }

    /**
     * Accepts a summary only when the thread id matches the one built from the current user and
     * the peer, the last message id and time are positive, and the preview text is valid.
     */
    public static ChatThreadSummary threadSummary(JSONObject value, String currentUserId) {
        if (value == null) return null;
        String peerId = value.optString("peer_id", "").trim();
        String threadId = value.optString("thread_id", "").trim();
        if (!ChatPaths.isUsableUserId(currentUserId) || !ChatPaths.isUsableUserId(peerId)
                || !ChatPaths.threadId(currentUserId, peerId).equals(threadId)) {
            return null;
        }
        long messageId = positiveLong(value.optString("last_message_id", ""));
        long readId = positiveLong(value.optString("last_read_message_id", ""));
        long lastAt = Math.max(0L, value.optLong("last_message_at_ms", 0L));
        String text = ChatTextValidator.normalize(value.optString("last_message_text", ""));
        if (messageId <= 0 || !ChatTextValidator.isValidMessage(text) || lastAt <= 0) return null;
        ChatThreadSummary thread = new ChatThreadSummary(
                threadId,
                peerId,
                value.optString("peer_name", "Anonymous"),
                value.optString("peer_pic", ""),
                text,
                value.optString("last_message_sender_id", ""),
                lastAt,
                0L,
                Math.max(0, value.optInt("unread_count", 0))
        );
        thread.lastMessageId = messageId;
        // The read marker is capped at the last message id, so read 12 with last 10 stores 10.
        thread.lastReadMessageId = Math.min(readId, messageId);
        return thread;
    }
}
