package com.evvoro.app;

import android.view.View;

/**
 * Click handler for the chat screen, with kind choosing the action.
 */
public final class MyChatClickListener implements View.OnClickListener {
    public final int kind;
    public final MyChat chat;

    public MyChatClickListener(MyChat chat, int kind) {
        this.kind = kind;
        this.chat = chat;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: MyChat.onProfileClicked(chat, v); break;
            case 1: MyChat.onBackClicked(chat, v); break;
            case 2: MyChat.onPopupMenuClicked(chat, v); break;
            case 3: MyChat.onGiftClicked(chat, v); break;
            case 4: MyChat.onSendClicked(chat, v); break;
            // Any kind outside 0 to 4 opens chat options.
            default: MyChat.onShowChatOptionsClicked(chat, v); break;
        }
    }
}
