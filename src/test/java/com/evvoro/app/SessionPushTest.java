/*
 * Drives a signed-in session end to end through the messaging service, the notification manager,
 * the shared Volley queue and the settings screen. Each test signs a fresh account in through
 * ScreenDriver, and most first call registered(), which starts the service, hands it a new token
 * and waits until the registration preferences report push_ready. push() builds messages from the
 * envelope fields it always adds plus type-specific pairs, and the tests read notifications back
 * through Robolectric's shadow of NotificationManager. The database singleton outlives each test's
 * application, so the @After hook closes and clears it.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in session's push registration, pushes and their notifications, the presence ping, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionPushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Registration state lives in its own preferences file, apart from the default preferences;
     * the tests poll push_ready and registered_uid here.
     */
    private final SharedPreferences registration = app.getSharedPreferences("karma_fcm_registration_v1", Context.MODE_PRIVATE);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @After
    public void closeDatabase() throws Exception {
        // Closing DatabaseHandler's static instance and clearing it keeps a later test from
        // reusing a database tied to this test's application.
        ScreenDriver.forgetDatabase();
    }

    /** The messaging service as the system starts it, its new token registered at the server. */
    private MyFirebaseMessagingService registered() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The nanoTime suffix gives every call a distinct token, so no two registrations reuse
        // one.
        service.onNewToken("fcm-token-" + System.nanoTime());
        // Registration finishes through the main looper, so await() idles it until push_ready
        // turns true or 30 s pass.
        ScreenDriver.await("the device registration", () -> registration.getBoolean("push_ready", false));
        return service;
    }

    private static RemoteMessage push(JSONObject me, String... pairs) throws Exception {
        // recipient_id is set to the signed-in user, so every push is addressed to the account on
        // this device.
        RemoteMessage.Builder push = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("app", "karma")
                .addData("schema", "1").addData("environment", "prod").addData("recipient_id", me.getString("user_id"));
        // pairs is read as key, value, key, value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) push.addData(pairs[i], pairs[i + 1]);
        return push.build();
    }

    private String opens(Notification n) {
        // Finds the screen a tap on the notification opens, from the intent its PendingIntent
        // saved, for example ".KarmaAccount".
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName();
    }

    @Test
    public void adminAccountAndGiftPushesShowNotificationsThatOpenTheirScreens() throws Exception {
        JSONObject me = ScreenDriver.signIn("Ravi");
        MyFirebaseMessagingService service = registered();
        service.onMessageReceived(push(me, "type", "admin", "message", "Maintenance tonight"));
        service.onMessageReceived(push(me, "type", "account", "message", "Withdrawal paid"));
        service.onMessageReceived(push(me, "type", "gift", "message", "You got a rose"));
        // Each push type is looked up under a different fixed notification id, so the three
        // lookups must find three separate notifications.
        Notification admin = shadowOf(notifications).getNotification(85045);
        assertEquals(".KarmaNotification", opens(admin));
        // The admin message text must reach KarmaNotification as the karma_notification extra.
        assertEquals("Maintenance tonight", shadowOf(admin.contentIntent).getSavedIntent().getStringExtra("karma_notification"));
        assertEquals(".KarmaAccount", opens(shadowOf(notifications).getNotification(2000)));
        assertEquals(".AllGift", opens(shadowOf(notifications).getNotification(27887)));
    }

    @Test
    public void chatPushNotifiesAndItsInlineReplyReachesThePeer() throws Exception {
        // The peer is a seeded creator signed in by device; its token later reads the chat history
        // from the peer's side.
        JSONObject peer = ScreenDriver.creator(1);
        JSONObject me = ScreenDriver.signIn("Asha");
        String peerId = peer.getString("user_id");
        // The thread id comes from the app's own ChatPaths.threadId applied to both user ids.
        registered().onMessageReceived(push(me, "type", "chat", "sender_id", peerId, "sender_name", "Aanya",
                "thread_id", ChatPaths.threadId(peerId, me.getString("user_id")), "event_id", "1", "message_id", "1",
                "message", "Hello there", "created_at_ms", String.valueOf(System.currentTimeMillis())));
        // The chat notification is posted only after asynchronous work, so the test waits for any
        // notification with an inline reply action instead of assuming an id.
        ScreenDriver.await("the chat notification", () -> replyAction() != null);

        Bundle typed = new Bundle();
        typed.putCharSequence(ChatReplyReceiver.KEY_TEXT_REPLY, "Hi Aanya");
        Intent reply = new Intent();
        // addResultsToIntent fills the intent as the system does when the user types into the
        // notification, so sending the action's PendingIntent with it delivers the text under
        // KEY_TEXT_REPLY.
        android.app.RemoteInput.addResultsToIntent(replyAction().getRemoteInputs(), reply, typed);
        replyAction().actionIntent.send(app, 0, reply);
        ScreenDriver.await("the reply at the peer", () -> {
            try {
                // Success is judged from the peer's side: the history the peer's token reads for
                // this conversation must contain the reply.
                return ScreenDriver.get(KarmaEnvironment.DJANGO_BASE_URL + "communications/v1/chat/history/?peer_id="
                        + me.getString("user_id"), peer.getString("token")).toString().contains("Hi Aanya");
            } catch (Exception e) {
                // A BooleanSupplier can't throw checked exceptions, so they are rethrown as
                // AssertionError, which fails the test at once instead of waiting for the timeout.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Returns the first action of the first notification whose first action takes remote input, or
     * null while no such notification is posted.
     */
    private Notification.Action replyAction() {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (n.actions != null && n.actions.length > 0 && n.actions[0].getRemoteInputs() != null) return n.actions[0];
        }
        return null;
    }

    @Test
    public void resumedScreenSendsThePresencePing() throws Exception {
        ScreenDriver.signIn("Mona");
        AtomicBoolean answered = new AtomicBoolean();
        // The listener is added to the shared queue before the screen opens, so the finish of the
        // request tagged activity-heartbeat can't be missed.
        MyApplication.requestQueue().addRequestEventListener((request, event) -> {
            if ("activity-heartbeat".equals(request.getTag()) && event == RequestQueue.RequestEvent.REQUEST_FINISHED) answered.set(true);
        });
        ScreenDriver.open(KarmaNotification.class);
        ScreenDriver.await("the presence ping", answered::get);
        // A missing stamp reads as 0, so the elapsed time is huge and the check fails.
        long stamp = PreferenceManager.getDefaultSharedPreferences(app).getLong("activity_heartbeat_last_attempt_ms", 0L);
        assertTrue("the server took the ping, no retry is scheduled", System.currentTimeMillis() - stamp < 60_000L);
    }

    @Test
    public void logoutFromSettingsUnregistersTheDeviceAndClosesTheApp() throws Exception {
        ScreenDriver.signIn("Asha");
        registered();
        SettingsActivity settings = ScreenDriver.open(SettingsActivity.class);
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container))
                .findPreference("settings_logout").performClick();
        // Idling lets the confirmation dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unregistration removes registered_uid asynchronously, so the test waits for the key to
        // disappear.
        ScreenDriver.await("the device unregistered", () -> !registration.contains("registered_uid"));
        // The default of true makes a missing push_ready fail as well; it must be stored as false.
        assertFalse(registration.getBoolean("push_ready", true));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("logout", ""));
        assertTrue(settings.isFinishing());
        // Log out must also leave the signalling client disconnected.
        assertFalse(SignallingClient.getInstance().isConnected());
    }
}
