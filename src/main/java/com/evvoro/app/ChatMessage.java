/*
 * Mutable holder for one chat message, read and written directly through public fields.
 * ChatClient.retry relies on its sender, receiver, text, delivery state and client message id.
 */
package com.evvoro.app;

public class ChatMessage {
    public String messageId;
    public String threadId;
    public String senderId;
    public String receiverId;
    public String text;
    public long createdAtMs;
    public int deliveryState;
    public long eventId;
    public String clientMessageId;
    public boolean read;
    public boolean importedFromLegacy;
    public String legacyKey;

    public ChatMessage() { }

    /**
     * Leaves deliveryState, eventId and read at 0 or false and clientMessageId null. The imported
     * argument sets importedFromLegacy.
     */
    public ChatMessage(String messageId, String threadId, String senderId, String receiverId,
                       String text, long createdAtMs, boolean imported, String legacyKey) {
        this.messageId = messageId;
        this.threadId = threadId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.text = text;
        this.createdAtMs = createdAtMs;
        this.importedFromLegacy = imported;
        this.legacyKey = legacyKey;
    }
}
