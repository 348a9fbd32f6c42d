/*
 * Lets one View.OnClickListener class back six MyChat actions: kinds 0 to 4 select profile, back,
 * popup menu, gift and send, and any other kind opens the chat options.
 */
package com.evvoro.app;

import android.view.View;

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
            case 0: chat.onProfileClicked(v); break;
            case 1: chat.navigateBack(); break;
            case 2: chat.onPopupMenuClicked(v); break;
            case 3: chat.onGiftClicked(v); break;
            case 4: chat.onSendClicked(v); break;
            default: chat.showChatOptions(v); break;
        }
    }
}
