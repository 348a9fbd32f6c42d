/*
 * Asks the user to confirm logging out, then tears down the signed-in session. show builds a
 * non-cancelable yes/no dialog whose yes button carries a DialogOptionListener. logoutAfterConfirm
 * forwards to logout, which unregisters push, writes the logout flag, stops background loops and
 * realtime connections, clears notifications, local chat data and cache, and finally closes the
 * task. Teardown uses the application context for services and storage, and uses the Activity only
 * to finish the task.
 */
package com.evvoro.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

final class LogoutCoordinator {

    private LogoutCoordinator() {
    }

    public static void show(Activity activity) {
        // A null or finishing activity gets no dialog, because showing a window on an activity
        // that is going away fails.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.karma_legacy_you_will_not_receive_calls_if_logged_out_do_you);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.karma_legacy_yes,
                        new DialogOptionListener(activity, 5))
                .setNegativeButton(R.string.karma_legacy_no, null)
                .show();
    }

    /**
     * The dialog and button index are ignored; the parameters only match the shape of a dialog
     * click callback.
     */
    static void logoutAfterConfirm(Activity activity, DialogInterface dialog, int which) {
        logout(activity);
    }

    private static void logout(Activity activity) {
        Context appContext = activity.getApplicationContext();
        KarmaFcmRegistration.unregisterBeforeLogout(appContext);
        SafeToast.makeText(appContext, R.string.karma_legacy_you_will_not_recieve_any_calls, Toast.LENGTH_SHORT).show();
        // Setting logout to "1" and clearing both agent flags marks the account as signed out;
        // apply() writes asynchronously, so nothing waits for the save.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("logout", "1").putBoolean("IS_AGENT", false).putBoolean("AGENT_ACCESS_KNOWN", false).apply();
        DndHelper.stopServerSyncLoop();
        // Each stop from here on has its own try, so one failing component does not skip the rest.
        // The calls outside a try (the sync loop stop, cache clearing and the service stop) pass
        // their exceptions on and end the teardown at that point.
        try {
            Downloaddnddata.getInstance().stop();
        } catch (Exception ignored) {}
        try {
            WsWakeNudger.stop();
        } catch (Exception ignored) {}
        try {
            ChatRealtimeNotifier.stop();
        } catch (Exception ignored) {}
        try {
            PingManager.getInstance().stop();
        } catch (Exception ignored) {}
        try {
            MyApplication.stopkeepAlive();
        } catch (Exception ignored) {}
        try {
            SmartUdpRebuilderLite udpLite = MyApplication.udpLite;
            if (udpLite != null) {
                udpLite.pause();
            }
        } catch (Exception ignored) {}
        try {
            IncomingCallNotifier notifier = MyApplication.notifier;
            if (notifier != null) {
                notifier.dismissAllIncoming();
            }
        } catch (Exception ignored) {}
        try {
            SendNotification.clearNotifications(appContext);
        } catch (Exception ignored) {}
        try {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // 2788, 27887, 85045 and 2000 are the ids MyFirebaseMessagingService uses for
                // referral, gift, admin and account notices.
                manager.cancel(2788);
                manager.cancel(27887);
                manager.cancel(85045);
                manager.cancel(1300);
                manager.cancel(2000);
                manager.cancel(23887);
            }
        } catch (Exception ignored) {}
        try {
            String ownerId = KarmaCommunicationsApi.currentUserId(appContext);
            if (ChatPaths.isUsableUserId(ownerId)) {
                ChatLocalStore.get(appContext).clearAccount(ownerId);
            }
        } catch (Exception ignored) {}
        CacheCleaner.clearAppCache(appContext, true);
        try {
            if (SignallingClient.getInstance() != null) {
                SignallingClient.getInstance().close();
            }
        } catch (Exception ignored) {}
        ServiceStarter.start("stop");
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity; finishAndRemoveTask also drops the task from recents.
        activity.finishAffinity();
        activity.finishAndRemoveTask();
    }
}
