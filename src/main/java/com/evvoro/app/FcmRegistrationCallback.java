/*
 * Serves as both the completion listener for FCM token tasks and the success and failure callback
 * of a KarmaCommunicationsApi request, passing the stored context to static KarmaFcmRegistration
 * steps. For task completion, mode 0 runs the token-reset step and any other value the
 * fetch-current-token step.
 */
package com.evvoro.app;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/** FCM task and request callbacks forwarding to {@link KarmaFcmRegistration}, chosen by {@code mode}. */
public final class FcmRegistrationCallback
        implements OnCompleteListener,
        KarmaCommunicationsApi.Failure,
        KarmaCommunicationsApi.Success {

    public final Context context;
    public final int mode;

    public FcmRegistrationCallback(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onComplete(Task task) {
        switch (mode) {
            case 0:
                KarmaFcmRegistration.onResetTokenComplete(context, task);
                break;
            default:
                KarmaFcmRegistration.onFetchCurrentTokenComplete(context, task);
                break;
        }
    }

    /**
     * Mode is ignored here. Every success is treated as the unregister-before-logout reply.
     */
    @Override
    public void onResponse(JSONObject response) {
        KarmaFcmRegistration.clearRegistrationState(context);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error path keys on mode 1 instead of 0: only mode 1 finishes registration, while
        // mode 0 and every other value clear the registration state, as a success does.
        switch (mode) {
            case 1:
                KarmaFcmRegistration.finishRegistration(context);
                break;
            default:
                KarmaFcmRegistration.clearRegistrationState(context);
        }
    }
}
