/*
 * Packs an owner, a name and a callback so network successes, local-store actions, Firebase
 * sign-in completion and language-pack download failures can each be handed back to their owner
 * with that saved context. The three fields are untyped, so what each must hold depends on the
 * kind and on which interface method fires.
 */
package com.evvoro.app;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

/**
 * Implements four callback types at once. Kind is read only by onResponse and run. onComplete and
 * onFailure ignore it and always use the single route they name.
 */
public final class KarmaTaskCallback implements KarmaCommunicationsApi.Success, ChatLocalStore.DatabaseAction, OnCompleteListener, OnFailureListener {
    public final int kind;
    public final Object target;
    public final Object callback;
    public final Object name;

    public KarmaTaskCallback(Object target, Object name, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.callback = callback;
    }

    /**
     * Shortcut for DownloadPersons that fixes kind at 4, the onResponse route to enqueueBatch; its
     * callback and name parameters come in the opposite order to the general constructor's.
     */
    public KarmaTaskCallback(DownloadPersons target, DownloadPersons.DirectoryBatch callback, String name) {
        kind = 4;
        this.target = target;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 0: ChatClient.onDeleteAllThreadsResponse((Context) target, (String) name, (ChatClient.Completion) callback, response); break;
            case 3: ((CreatorFeedActivity) target).reportVideoSucceeded((CreatorFeedItem) name, (CreatorVideoItem) callback, response); break;
            case 4: ((DownloadPersons) target).enqueueBatch((DownloadPersons.DirectoryBatch) callback, (String) name, response); break;
            case 6: ((Edit_Profile) target).onProfileSaved((String) name, (String) callback, response); break;
            // Kinds 1, 2, 5 and any kind above 6 or below 0 land here, so a success with such a
            // kind is treated as a My_Profile fan-name save and needs target to be a My_Profile.
            default: ((My_Profile) target).onFanNameSaved((String) name, (String) callback, response); break;
        }
    }

    @Override
    public void run() {
        switch (kind) {
            // Only kind 1 saves a thread summary; every other kind, 0 and 4 included, calls
            // deleteThreadLocked and reads callback as a String.
            case 1: ChatLocalStore.saveThreadSummaryLocked((ChatLocalStore) target, (String) name, (ChatThreadSummary) callback); break;
            default: ChatLocalStore.deleteThreadLocked((ChatLocalStore) target, (String) name, (String) callback); break;
        }
    }

    @Override
    public void onComplete(Task task) {
        KarmaFirebaseSession.onSignInTaskComplete((FirebaseAuth) target, (String) name, (KarmaFirebaseSession.Request) callback, task);
    }

    @Override
    public void onFailure(Exception e) {
        ((PlayLanguagePackManager) target).onDownloadFailed((KarmaLanguageCatalog.Entry) name, (PlayLanguagePackManager.Callback) callback, e);
    }
}
