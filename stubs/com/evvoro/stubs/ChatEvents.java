// Stands for the backend's writes into the Firebase Realtime Database (stubs/): chat inbox events
// and read receipts under environments/prod/v1, where the other party's app listens for them
// (ChatSyncManager: inbox/<uid>/<20-digit event id>; MyChat: receipts/<thread>/<reader>).
package com.evvoro.stubs;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.Locale;
import java.util.Map;

final class ChatEvents {
    private ChatEvents() {
    }

    /**
     * Null when no Firebase app runs in this process (the server started on its own, without the
     * app or Android's classes): nobody listens there.
     */
    private static DatabaseReference root() {
        try {
            return FirebaseDatabase.getInstance().getReference("environments/prod/v1");
        } catch (IllegalStateException | LinkageError noFirebaseApp) {
            return null;
        }
    }

    /** The recipient's inbox event for a message: {e, m, t, s, r, b, a}. */
    static void inbox(long recipient, long eventId, State.Message m) {
        Map<String, Object> event = Json.obj("e", eventId, "m", m.id, "t", m.thread, "s", String.valueOf(m.sender),
                "r", String.valueOf(m.recipient), "b", m.text, "a", m.at);
        DatabaseReference root = root();
        if (root == null) return;
        root.child("inbox").child(String.valueOf(recipient)).child(String.format(Locale.ROOT, "%020d", eventId))
                .setValue(event);
    }

    /** The reader's read mark in a thread: {m: last read message id, a: server time}. */
    static void receipt(String thread, long reader, long lastRead) {
        DatabaseReference root = root();
        if (root == null) return;
        root.child("receipts").child(thread).child(String.valueOf(reader))
                .setValue(Json.obj("m", lastRead, "a", ServerValue.TIMESTAMP));
    }
}
