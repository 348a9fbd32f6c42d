/*
 * Immutable value types, each carrying the data of one kind of event: most hold a single
 * JSONObject, while the chat and gift types hold strings, numbers or flags, and PutOnDndEvent
 * holds nothing. Every field is final and set only by its constructor, and there are no setters,
 * so an instance keeps the values it was built with. A wrapped JSONObject is stored as given, so
 * changes made to that object elsewhere still show through getMessage. The constructors accept
 * null for a JSONObject, while the string-based types replace a null string with an empty one.
 */
package com.evvoro.app;

import org.json.JSONObject;

public class Events {


    public static class StatusEvent {
        /**
         * The reference passed in is stored directly, with no copy or validation, so getMessage
         * returns the very object the creator built, or null if null was passed.
         */
        private final JSONObject message;


        public StatusEvent(JSONObject reply) {

            message = reply;
        }
        public JSONObject getMessage() {
            return message;
        }
    }
    public static class DisconnectEvent {
        private final JSONObject message;


        public DisconnectEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class StartcallEvent {
        private final JSONObject message;


        public StartcallEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class RingingEvent {
        private final JSONObject message;


        public RingingEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class ReconnectionEvent {
        private final JSONObject message;


        public ReconnectionEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class InviteEvent {
        private final JSONObject message;


        public InviteEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class FeedbackEvent {
        private final JSONObject message;


        public FeedbackEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class BillingEvent {
        private final JSONObject message;


        public BillingEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }
    public static class AcceptEvent {
        private final JSONObject message;


        public AcceptEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }

    //onoff
    public static class OnOffEvent {
        private final JSONObject message;


        public OnOffEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }

    //ack
    public static class AckEvent {
        private final JSONObject message;


        public AckEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }

    public static class TryingEvent {
        private final JSONObject message;


        public TryingEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {

            return message;
        }
    }

    public static class IncomingNotifTimeoutEvent {
        private final JSONObject message;

        public IncomingNotifTimeoutEvent(JSONObject msg) {
            message = msg;
        }

        public JSONObject getMessage() {
            return message;
        }
    }
    public static class IncomingNotifDismissedEvent {
        private final JSONObject message;

        public IncomingNotifDismissedEvent(JSONObject msg) {
            message = msg;
        }

        public JSONObject getMessage() {
            return message;
        }
    }

    public static class HangupEvent {
        private final JSONObject message;

        public HangupEvent(JSONObject msg) {
            message = msg;
        }
        public JSONObject getMessage() {
            return message;
        }
    }
    /**
     * The type alone is the signal; it carries no payload and its constructor takes no arguments.
     */
    public static class PutOnDndEvent {
        public PutOnDndEvent() {
        }
    }
    public static class AcceptFromNotifEvent {
        private final JSONObject message;
        public AcceptFromNotifEvent(JSONObject message) {
            this.message = message;
        }
        public JSONObject getMessage() {
            return message;
        }
    }

    /**
     * Unlike the JSONObject-based types, this one holds two plain strings, and its getters never
     * return null.
     */
    public static class ChatDataChangedEvent {
        private final String ownerId;
        private final String threadId;

        public ChatDataChangedEvent(String ownerId, String threadId) {
            // Null ids become empty strings, so receivers can compare or call methods on the ids
            // without null checks; new ChatDataChangedEvent(null, "t1") reports "" and "t1".
            this.ownerId = ownerId == null ? "" : ownerId;
            this.threadId = threadId == null ? "" : threadId;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getThreadId() {
            return threadId;
        }
    }

    public static class ChatReceiptChangedEvent {
        private final String threadId;
        private final long throughMessageId;

        /**
         * The thread id is normalized the same way, with null becoming "". The long id is stored
         * unchanged, so zero or negative values pass through as given.
         */
        public ChatReceiptChangedEvent(String threadId, long throughMessageId) {
            this.threadId = threadId == null ? "" : threadId;
            this.throughMessageId = throughMessageId;
        }

        public String getThreadId() {
            return threadId;
        }

        public long getThroughMessageId() {
            return throughMessageId;
        }
    }

    public static class ChatCacheRecoveryEvent {
        private final long generation;
        private final boolean repairing;

        /**
         * Both values are stored exactly as passed, with no range check on generation.
         */
        public ChatCacheRecoveryEvent(long generation, boolean repairing) {
            this.generation = generation;
            this.repairing = repairing;
        }

        public long getGeneration() {
            return generation;
        }

        public boolean isRepairing() {
            return repairing;
        }
    }

    public static class GiftNoticeChangedEvent {
        private final String ownerId;
        private final boolean visible;

        /**
         * A null owner id is stored as "", and the visibility flag is kept as given.
         */
        public GiftNoticeChangedEvent(String ownerId, boolean visible) {
            this.ownerId = ownerId == null ? "" : ownerId;
            this.visible = visible;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
