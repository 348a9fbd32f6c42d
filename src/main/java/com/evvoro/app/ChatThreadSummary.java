/*
 * Plain mutable holder for one conversation row with peer identity, last-message preview and read
 * state. The nine-argument constructor fills everything except lastMessageId and
 * lastReadMessageId, which callers assign afterwards.
 */
package com.evvoro.app;

public class ChatThreadSummary {
    public String threadId;
    public String peerId;
    public String peerName;
    public String peerPic;
    public String lastMessageText;
    public String lastMessageSenderId;
    public long lastMessageId;
    public long lastReadMessageId;
    public long lastMessageAtMs;
    public long lastReadAtMs;
    public int unreadCount;

    public ChatThreadSummary() {}

    public ChatThreadSummary(String threadId, String peerId, String peerName, String peerPic,
                             String lastMessageText, String lastMessageSenderId,
                             long lastMessageAtMs, long lastReadAtMs, int unreadCount) {
        this.threadId = threadId;
        this.peerId = peerId;
        this.peerName = peerName;
        this.peerPic = peerPic;
        this.lastMessageText = lastMessageText;
        this.lastMessageSenderId = lastMessageSenderId;
        this.lastMessageAtMs = lastMessageAtMs;
        this.lastReadAtMs = lastReadAtMs;
        this.unreadCount = unreadCount;
    }

    /**
     * Unread status comes only from the stored count, not from comparing the read and last message
     * ids, so a zero or negative count reads as read.
     */
    public boolean isUnread() {
        return unreadCount > 0;
    }
}
