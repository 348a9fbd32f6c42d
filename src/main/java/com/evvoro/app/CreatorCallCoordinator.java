/*
 * Starts an audio or video call to a peer after local checks and a wallet balance lookup. launch
 * stops in order on an empty id, calls disabled, video disabled, a call already running and
 * missing permissions. It then takes a per-Activity gate and posts the saved token with the peer
 * id. handleWalletResponse and handleWalletError each reopen the gate, then show a message or
 * start CallActivityDeep. A second tap while the wallet request is pending returns without effect.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class CreatorCallCoordinator {
    /**
     * Weak keys let an entry go once its Activity is collected. The synchronized wrapper makes
     * computeIfAbsent atomic across threads.
     */
    private static final Map<Activity, AtomicBoolean> GATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private CreatorCallCoordinator() {
    }

    public static void launch(
            Activity activity,
            String rawPeerId,
            boolean video,
            boolean callEnabled,
            boolean videoEnabled
    ) {
        // rawPeerId must not be null; trim throws on null before any check.
        String peerId = rawPeerId.trim();
        if (peerId.isEmpty()) return;

        if (!callEnabled) {
            SafeToast.makeText(activity, R.string.karma_creator_call_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        if (video && !videoEnabled) {
            SafeToast.makeText(activity, R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        if (MyApplication.hasValidRunningCall()) {
            SafeToast.makeText(activity, R.string.karma_legacy_you_are_already_busy_on_another_call, Toast.LENGTH_LONG).show();
            return;
        }

        // After requesting permissions the method returns, and nothing retries the call, so the
        // user must start it again once access is granted.
        if (video && !PermissionManager.hasVideoCallPermissions(activity)) {
            PermissionManager.requestVideoCallPermissions(activity);
            return;
        }

        if (!video && !PermissionManager.hasAudioCallPermissions(activity)) {
            PermissionManager.requestAudioCallPermissions(activity);
            return;
        }

        AtomicBoolean inFlight = GATES.computeIfAbsent(activity, new FunctionMapper(0));
        // Allows one wallet request per Activity. Every later exit must set the gate back to
        // false.
        if (!inFlight.compareAndSet(false, true)) return;

        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("TOKEN_1", "").trim();
        if (token.isEmpty()) {
            // Clears the gate on the one early exit after it was taken.
            inFlight.set(false);
            return;
        }

        JSONObject request = new JSONObject();
        try {
            request.put("token", token);
            request.put("buddy_id", peerId);
        } catch (Exception ignored) {
        }

        JsonObjectRequest walletRequest = new JsonObjectRequest(
                1,
                "https://api.creatorapp.example/createacc/wallet/",
                request,
                new ChatDatabaseActionHandler(inFlight, activity, video, peerId),
                new MultiTargetListener(0, inFlight, activity)
        );

        walletRequest.setShouldCache(false);
        // The Activity tag lets the queue's cancelAll(activity) drop this request.
        walletRequest.setTag(activity);
        // 12,000 ms timeout, one retry, multiplier 1.0, so the retry waits up to 24,000 ms.
        walletRequest.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
        MyApplication.requestQueue().add(walletRequest);
    }

    /**
     * Fits Function<Activity, AtomicBoolean>; each new gate starts open (false).
     */
    static AtomicBoolean createGate(Activity activity) {
        return new AtomicBoolean(false);
    }

    static void handleWalletResponse(
            AtomicBoolean inFlight,
            Activity activity,
            boolean video,
            String peerId,
            JSONObject wallet
    ) {
        // The gate reopens before the lifecycle check, so a closed screen cannot leave it shut.
        inFlight.set(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;

        double total = ParseUtils.toFloat(wallet.optString("total", "0"), 0.0f);
        // The balance must exceed the requirement. A video call with total 18.0 shows the dialog,
        // while 18.5 proceeds; an audio call needs more than 2.0.
        double requiredBalance = video ? 18.0 : 2.0;
        // These two peer ids skip the balance comparison.
        boolean bypassBalanceCheck = "17095".equals(peerId) || "132752".equals(peerId);

        if (!bypassBalanceCheck && total <= requiredBalance) {
            InsufficientBalanceDialog.show(
                    activity,
                    video
                            ? R.string.karma_legacy_insufficient_video_call_balance
                            : R.string.karma_legacy_insufficient_audio_call_balance
            );
            return;
        }

        Intent call = new Intent(activity, CallActivityDeep.class);
        call.putExtra("peerid", peerId);
        call.putExtra("uac", "1");
        // The extras are strings, with video passed as "1" or "0".
        call.putExtra("video", video ? "1" : "0");

        try {
            activity.startActivity(call);
        } catch (Throwable ignored) {
            SafeToast.makeText(activity, R.string.karma_legacy_unable_to_start_call_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    static void handleWalletError(AtomicBoolean inFlight, Activity activity, VolleyError error) {
        // As on the success path, the gate reopens even when the Activity is gone and no toast is
        // shown.
        inFlight.set(false);
        if (activity.isFinishing() || activity.isDestroyed()) return;
        SafeToast.makeText(activity, R.string.karma_legacy_please_try_again, Toast.LENGTH_SHORT).show();
    }
}
