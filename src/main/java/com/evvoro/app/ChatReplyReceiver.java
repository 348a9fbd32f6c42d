/*
 * Handles the reply typed into a chat notification. It keeps the broadcast alive with goAsync,
 * validates the text and both user ids, then passes the text to ChatClient.send and clears that
 * peer's notification on success. finishPending is reached from the send callback, the early
 * validation exits and the exception path. It uses a shared AtomicBoolean so that only its first
 * call cancels the posted timeout task and finishes the broadcast.
 */
package com.evvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.RemoteInput;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the inline reply typed into a chat notification.
 */
public class ChatReplyReceiver extends BroadcastReceiver {
    public static final String KEY_TEXT_REPLY = "karma_chat_reply";
    public static final String EXTRA_PEER_ID = "peer_id";
    public static final String EXTRA_PEER_NAME = "peer_name";
    public static final String EXTRA_PEER_PIC = "peer_pic";
    public static final String EXTRA_THREAD_ID = "thread_id";
    /**
     * Upper bound for holding the broadcast open; the delayed task is posted with this delay right
     * after goAsync.
     */
    private static final long REPLY_TIMEOUT_MS = 8_000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) return;
        // goAsync lets the broadcast outlive onReceive while the network send runs, so every exit
        // below calls finishPending.
        final BroadcastReceiver.PendingResult pending = goAsync();
        final AtomicBoolean finished = new AtomicBoolean(false);
        // The timeout task is built with the same pending result and flag that finishPending uses.
        final Runnable timeout = new DispatchRunnable2(17, pending, finished);
        MAIN.postDelayed(timeout, REPLY_TIMEOUT_MS);

        Bundle input = RemoteInput.getResultsFromIntent(intent);
        CharSequence typed = input == null
                ? null : input.getCharSequence(KEY_TEXT_REPLY);
        String text = ChatTextValidator.normalize(typed);
        if (!ChatTextValidator.isValidMessage(text)) {
            finishPending(pending, finished, timeout);
            return;
        }

        Context appContext = context.getApplicationContext();
        // The user id here comes from the default preferences under USER_ID and only gates the
        // send. ChatClient.send looks up its own current user id.
        String userId = androidx.preference.PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("USER_ID", "");
        final String peerId = intent.getStringExtra(EXTRA_PEER_ID);
        final String peerName = intent.getStringExtra(EXTRA_PEER_NAME);
        final String peerPic = intent.getStringExtra(EXTRA_PEER_PIC);
        if (
            !ChatPaths.isUsableUserId(userId)
                || !ChatPaths.isUsableUserId(peerId)
        ) {
            finishPending(pending, finished, timeout);
            return;
        }

        try {
            // The notification is cleared only on success, and finishPending runs on both
            // outcomes.
            ChatClient.send(context, peerId, peerName, peerPic, text, (success, error) -> {
                if (success) SendNotification.clearThread(context, peerId);
                finishPending(pending, finished, timeout);
            });
        } catch (Throwable e) {
            finishPending(pending, finished, timeout);
        }
    }

    static void finishPending(BroadcastReceiver.PendingResult pending,
                              AtomicBoolean finished,
                              Runnable timeout) {
        // compareAndSet lets only the first caller proceed, so later calls from the callback or
        // the catch do nothing.
        if (!finished.compareAndSet(false, true)) return;
        if (timeout != null) MAIN.removeCallbacks(timeout);
        try {
            // Errors from finish are swallowed. The flag is already set, so no later call tries
            // again.
            pending.finish();
        } catch (Throwable ignored) {
        }
    }
}
