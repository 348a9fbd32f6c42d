/*
 * Implements three listener interfaces for MyChat in one class; kind picks the menu handler and
 * the completion handler, while onRetry ignores it.
 */
package com.evvoro.app;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MyChatListener implements ChatClient.Completion, Firebase_Adapter.RetryListener, PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final MyChat chat;

    public MyChatListener(MyChat chat, int kind) {
        this.kind = kind;
        this.chat = chat;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            // Menu kinds are 6 and 7; any other kind routes the click to chatOptionsItemClicked
            // and returns its result as the handled flag.
            case 6: return chat.menuItemSelected(item);
            case 7: return chat.audioMenuItemSelected(item);
            default: return chat.chatOptionsItemClicked(item);
        }
    }

    @Override
    public void onRetry(ChatMessage message) {
        chat.retryFailedMessage(message);
    }

    @Override
    public void onComplete(boolean success, String error) {
        switch (kind) {
            // Kind 1 has no completion case, so it reaches onDeleteChatResult along with every
            // other unlisted kind.
            case 0: chat.onSendResult(success, error); break;
            case 2: chat.onRetryResult(success, error); break;
            case 3: chat.onMarkReadResult(success, error); break;
            case 4: chat.onHistoryLoaded(success, error); break;
            default: chat.onDeleteChatResult(success, error); break;
        }
    }
}
