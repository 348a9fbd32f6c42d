/*
 * One listener class serves two All_chat_New buttons, and the kind fixed at construction picks the
 * branch on every click. The home branch calls a static helper that is given the chat, while the
 * delete branch calls a method on the chat instance.
 */
package com.evvoro.app;

import android.view.View;

/**
 * Click listener for All_chat_New; kind 0 goes home, any other kind deletes all chats.
 */
public final class AllChatClickListener implements View.OnClickListener {

    static final int KIND_HOME = 0;

    public final All_chat_New chat;
    public final int kind;

    public AllChatClickListener(All_chat_New chat, int kind) {
        this.chat = chat;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case KIND_HOME:
                All_chat_New.onHomeClicked(chat, view);
                return;
            default:
                chat.deleteallchat(view);
                return;
        }
    }
}
