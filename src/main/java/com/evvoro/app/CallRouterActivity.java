/*
 * Decides what to do with an incoming-call intent from its "answer" and "callid" extras, compared
 * against the call that is already running. onCreate first lets the window show over the lock
 * screen, then it and onNewIntent both pass the intent to handleRouteIntent. That method picks one
 * outcome: open the call screen, accept through an EventBus event, dismiss the notification, or go
 * home. Each outcome is posted to launchHandler instead of run at once. The static FromTask
 * methods forward to instance methods, which do nothing once the activity is finishing or
 * destroyed.
 */
package com.evvoro.app;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class CallRouterActivity extends BaseCallActivity {

    /**
     * Main-looper handler that queues every routing outcome, so a route runs after the current
     * lifecycle callback returns; clearing it drops routes that have not run yet.
     */
    private final Handler launchHandler = new Handler(Looper.getMainLooper());
    private void handleRouteIntent(Intent source) {
        // Drops a route queued by an earlier intent, so a quick second intent replaces it instead
        // of launching twice.
        launchHandler.removeCallbacksAndMessages(null);
        if (source == null) {
            finishAfterLaunch();
            return;
        }

        // A missing or blank extra becomes "" via safe(); " " trims to "" and then defaults to
        // "0".
        String answer = safe(source.getStringExtra("answer"));
        if (answer.isEmpty()) {
            answer = "0";
        }
        String incomingCallId = safe(source.getStringExtra("callid"));
        boolean validIncoming = MyApplication.validateCallid(incomingCallId);
        String runningCallId = CallActivityDeep.callid.get();
        // The running call id is read before stale state is cleared, but sameCall also needs
        // hasRunningCall, so an id left over from a cleared call never counts as a match.
        MyApplication.clearStaleRunningCallState("call_router");
        boolean hasRunningCall = MyApplication.hasValidRunningCall();
        // True only if a valid call is running, the incoming id is valid, and both ids are equal;
        // a valid incoming "abc" against a running "xyz" gives false.
        boolean sameCall = hasRunningCall && validIncoming && incomingCallId.equals(runningCallId);

        // Answer "0" opens the call without accepting it.
        if ("0".equals(answer)) {
            // For the same call, the existing call screen is brought forward with just the callid
            // and peer metadata; no "answer" or setup extras are sent.
            if (sameCall) {
                Intent open = new Intent(CallRouterActivity.this, CallActivityDeep.class);
                open.putExtra("callid", incomingCallId);
                open.putExtra("peer_app_version_code", source.getStringExtra("peer_app_version_code"));
                open.putExtra("peer_audio_bundle_max", source.getStringExtra("peer_audio_bundle_max"));
                open.putExtra("peer_media_ts", source.getStringExtra("peer_media_ts"));
                // CLEAR_TOP with SINGLE_TOP lets an existing call screen in the task be reused
                // through onNewIntent instead of being stacked.
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                routeAfterLaunch(open);
            } else if (hasRunningCall) {
                if (MyApplication.notifier != null) MyApplication.notifier.dismissIncomingNF(incomingCallId);
                finishAfterLaunch();
            } else if (!validIncoming) {
                if (MyApplication.notifier != null) MyApplication.notifier.dismissIncomingNF(incomingCallId);
                finishAfterLaunch();
            } else {
                // No call is running and the id is valid, so a fresh call screen starts with the
                // full set of setup extras.
                Intent launch = new Intent(CallRouterActivity.this, CallActivityDeep.class);
                launch.putExtra("answer", "0");
                launch.putExtra("peerid", source.getStringExtra("peerid"));
                launch.putExtra("uac", source.getStringExtra("uac"));
                launch.putExtra("callid", incomingCallId);
                launch.putExtra("relayport", source.getStringExtra("relayport"));
                launch.putExtra("video", source.getStringExtra("video"));
                launch.putExtra("peer_app_version_code", source.getStringExtra("peer_app_version_code"));
                launch.putExtra("peer_audio_bundle_max", source.getStringExtra("peer_audio_bundle_max"));
                launch.putExtra("peer_media_ts", source.getStringExtra("peer_media_ts"));
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                routeAfterLaunch(launch);
            }
            return;
        }

        // Answer "1" accepts the incoming call.
        if ("1".equals(answer)) {
            if (!validIncoming) {
                if (MyApplication.notifier != null) MyApplication.notifier.dismissIncomingNF(incomingCallId);
                finishAfterLaunch();
            } else if (!hasRunningCall || sameCall) {
                // For the running call, an AcceptFromNotifEvent carrying the callid and peer
                // metadata is posted so the live call screen can accept.
                if (hasRunningCall) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("callid", incomingCallId);
                        json.put("peer_app_version_code", source.getStringExtra("peer_app_version_code"));
                        json.put("peer_audio_bundle_max", source.getStringExtra("peer_audio_bundle_max"));
                        json.put("peer_media_ts", source.getStringExtra("peer_media_ts"));
                        EventBus.getDefault().post(new Events.AcceptFromNotifEvent(json));
                    } catch (Throwable ignored) {
                    }
                    Intent open = new Intent(CallRouterActivity.this, CallActivityDeep.class);
                    open.putExtra("callid", incomingCallId);
                    open.putExtra("peer_app_version_code", source.getStringExtra("peer_app_version_code"));
                    open.putExtra("peer_audio_bundle_max", source.getStringExtra("peer_audio_bundle_max"));
                    open.putExtra("peer_media_ts", source.getStringExtra("peer_media_ts"));
                    open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    routeAfterLaunch(open);
                } else {
                    Intent launch = new Intent(CallRouterActivity.this, CallActivityDeep.class);
                    launch.putExtra("answer", "1");
                    launch.putExtra("peerid", source.getStringExtra("peerid"));
                    launch.putExtra("uac", source.getStringExtra("uac"));
                    launch.putExtra("callid", incomingCallId);
                    launch.putExtra("relayport", source.getStringExtra("relayport"));
                    launch.putExtra("video", source.getStringExtra("video"));
                    launch.putExtra("peer_app_version_code", source.getStringExtra("peer_app_version_code"));
                    launch.putExtra("peer_audio_bundle_max", source.getStringExtra("peer_audio_bundle_max"));
                    launch.putExtra("peer_media_ts", source.getStringExtra("peer_media_ts"));
                    launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    routeAfterLaunch(launch);
                }
            } else {
                if (MyApplication.notifier != null) MyApplication.notifier.dismissIncomingNF(incomingCallId);
                finishAfterLaunch();
            }
            return;
        }

        // Any other answer value, such as "2", falls through to the home screen.
        openHomeAfterLaunch();
    }

    public static void finishFromTask(CallRouterActivity host) {
        host.safeFinishNow();
    }

    public static void openHomeFromTask(CallRouterActivity host) {
        host.openHomeIfAlive();
    }

    public static void startRouteFromTask(CallRouterActivity host, Intent launch) {
        host.startRouteIfAlive(launch);
    }

    private void openHomeIfAlive() {
        // Skips the work if the activity is already finishing or destroyed, because a queued task
        // can run after that point.
        if (isFinishing() || isDestroyed()) return;
        MyApplication.openHome(CallRouterActivity.this);
        safeFinishNow();
    }

    private void startRouteIfAlive(Intent launch) {
        if (isFinishing() || isDestroyed()) return;
        try {
            // A failed launch is ignored, and the router still finishes so it does not stay on
            // screen.
            startActivity(launch);
        } catch (Throwable ignored) {
        }
        safeFinishNow();
    }

    private void openHomeAfterLaunch() {
        // Deferred through the handler like every other outcome, so it can be cancelled by a newer
        // intent or by onDestroy.
        launchHandler.post(new CallRouterRunnable(this, 0));
    }

    private void routeAfterLaunch(Intent launch) {
        launchHandler.post(new DispatchRunnable2(16, this, launch));
    }

    private void finishAfterLaunch() {
        launchHandler.post(new CallRouterRunnable(this, 1));
    }

    /**
     * Maps null to "" and trims whitespace, so callers only compare against non-null strings.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    private void safeFinishNow() {
        // Calling finish after destroy is skipped, and any error from finish is ignored.
        if (isDestroyed()) return;
        try {
            finish();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On API 27 and above, activity-level lock-screen and wake calls are used and keyguard
            // dismissal is requested; older versions use the equivalent window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                ActivityWindowCompat.showOverLockScreen(this);
                ActivityWindowCompat.turnScreenOn(this);
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (km != null) {
                    km.requestDismissKeyguard(this, null);
                }
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                );
            }
        } catch (Throwable ignored) {
        }
        handleRouteIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        // Drops queued routes so nothing starts from an activity that is being destroyed.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return the latest one rather than the
        // launch intent.
        setIntent(intent);
        handleRouteIntent(intent);
    }
}
