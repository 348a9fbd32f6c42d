/*
 * Holds an owner, two strings and a callback and forwards a KarmaCommunicationsApi outcome:
 * successes go by kind to ChatClient or KarmaFcmRegistration, and every failure goes to
 * ChatClient.onSubmitMessageError.
 */
package com.evvoro.app;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class KarmaResponseListener implements KarmaCommunicationsApi.Success, KarmaCommunicationsApi.Failure {
    public final int kind;
    public final Object target;
    public final String name;
    public final String token;
    public final Object callback;

    public KarmaResponseListener(Object target, String name, String token, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.name = name;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        switch (kind) {
            case 0: ChatClient.onDeleteThreadResponse((Context) target, name, token, (ChatClient.Completion) callback, response); break;
            // Any kind other than 0 reads callback as a String, not a Completion, so the callback
            // argument must fit the kind.
            default: KarmaFcmRegistration.onRegisterPendingTokenSuccess((Context) target, name, token, (String) callback, response); break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failure ignores kind and always needs target to be a ChatLocalStore and callback a
        // ChatClient.Completion.
        ChatClient.onSubmitMessageError((ChatLocalStore) target, name, token, (ChatClient.Completion) callback, error);
    }
}
