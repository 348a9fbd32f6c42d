/*
 * One object acts as either a deferred chat-store action or a Volley success listener, depending
 * on which constructor built it; the four fields are shared and read back with different casts by
 * run() and onResponse().
 */
package com.evvoro.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import com.android.volley.Response;

// Serves two roles: a chat store action (store + string) or a wallet response handler (busy flag + activity).
public final class ChatDatabaseActionHandler implements ChatLocalStore.DatabaseAction, Response.Listener {
    public final Object target;
    public final boolean enabled;
    public final String label;
    public final Object activity;

    public ChatDatabaseActionHandler(ChatLocalStore store, boolean enabled, String label, String extra) {
        this.target = store;
        this.enabled = enabled;
        this.label = label;
        // The store constructor keeps its extra string in the field named activity, and run()
        // casts it back to String.
        this.activity = extra;
    }

    public ChatDatabaseActionHandler(AtomicBoolean busyFlag,
                                     Activity activity,
                                     boolean enabled,
                                     String operationLabel) {
        this.target = busyFlag;
        this.activity = activity;
        this.enabled = enabled;
        this.label = operationLabel;
    }

    @Override
    public void run() {
        // Valid only on an instance built with the store constructor; after the other constructor
        // target is an AtomicBoolean and this cast throws ClassCastException.
        ChatLocalStore.markHistoryPageLocked((ChatLocalStore) target, enabled, label, (String) activity);
    }

    @Override
    public void onResponse(Object obj) {
        // Valid only after the busy-flag constructor, and the response object must be a
        // JSONObject.
        CreatorCallCoordinator.handleWalletResponse((AtomicBoolean) target, (Activity) activity, enabled, label, (JSONObject) obj);
    }
}
