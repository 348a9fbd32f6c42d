/*
 * Runs calls end to end with a CallPeer on the far side. An outgoing call from a profile carries
 * audio both ways, and its hang-up brings billing, the rating screen and a history row. An
 * incoming call is answered from its notification and hung up from the ongoing one, and push
 * messages wake signalling and stop ringing. The remaining tests cover the video balance gate,
 * software decoder choice, the pong watchdog, UDP keep-alives and the audio reorder buffer. until
 * mixes looper time with real sleeps, since replies come over real sockets.
 */
package com.evvoro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Microphone, camera and notification permissions are granted before each test.
     */
    @Before
    public void allowMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void closeSignallingAndDatabase() throws Exception {
        // Waits for the call to end before the 10 s idle, the close of signalling and the database
        // reset, so the next test starts with no call.
        until("no call", () -> !MyApplication.hasValidRunningCall());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SignallingClient.getInstance().close();
        ScreenDriver.forgetDatabase();
    }

    @Test
    public void outgoingCallCarriesAudioBothWaysAndEndsWithBillingRatingAndHistory() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        String myId = me.getString("user_id");
        // try-with-resources closes the peer even when an assertion fails.
        try (CallPeer peer = CallPeer.creator(2)) {
            Buddy_Profiles profile = openProfileConnected(peer.id);
            // The started intent must name CallActivityDeep, which the test then builds itself
            // from that intent.
            ScreenDriver.tap(profile.findViewById(R.id.callkaro));
            until("the call screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
            Intent call = shadowOf(profile).getNextStartedActivity();
            assertEquals(CallActivityDeep.class.getName(), call.getComponent().getClassName());
            CallActivityDeep deep = Robolectric.buildActivity(CallActivityDeep.class, call).setup().get();

            // INVITE carries the callid and relay port; the peer answers RINGING then ACCEPT for
            // that callid and must then get STARTCALL.
            JSONObject invite = peer.expect("INVITE");
            String callid = invite.getString("callid");
            int relay = Integer.parseInt(invite.getString("relayport"));
            peer.say("RINGING", myId, callid);
            peer.say("ACCEPT", myId, callid);
            peer.expect("STARTCALL");

            // The app's microphone packets reach the peer through the relay, numbered one by one.
            byte[] first = null, second = null;
            // Ten seconds of real time. Each round idles 100 ms of looper time, sends the relay a
            // keep-alive and waits up to 100 ms for a packet. Only packets whose first byte is 1
            // count, and the first two such packets are kept.
            long end = System.nanoTime() + 10_000_000_000L;
            while (second == null && System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                peer.keepAlive(relay);
                byte[] got = peer.receive(100);
                if (got != null && got[0] == 1) {
                    if (first == null) first = got; else second = got;
                }
            }
            assertNotNull("no audio from the app", second);
            // Bytes 2 to 5 hold a big-endian int, ByteBuffer's default order, which must rise by
            // exactly one between the two packets.
            assertEquals(ByteBuffer.wrap(first, 2, 4).getInt() + 1, ByteBuffer.wrap(second, 2, 4).getInt());

            // The peer's Opus frames are decoded and played.
            AtomicLong played = new AtomicLong();
            // Counts a track write only if any byte is nonzero, so silence does not count as
            // played.
            ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
                for (byte b : data) if (b != 0) { played.incrementAndGet(); return; }
            });
            NativeOpus opus = new NativeOpus();
            long encoder = opus.initEncoder();
            // Up to 25 frames of 960 16-bit samples (1920 bytes, native order) of a sine at
            // amplitude 8000, its phase carried across frames by i*960+k; the loop stops once
            // anything has played.
            for (int i = 0; i < 25 && played.get() == 0; i++) {
                ByteBuffer pcm = ByteBuffer.allocateDirect(1920).order(ByteOrder.nativeOrder());
                for (int k = 0; k < 960; k++) pcm.putShort((short) (8000 * Math.sin((i * 960 + k) * 0.0576)));
                pcm.flip();
                ByteBuffer encoded = ByteBuffer.allocateDirect(1500);
                int n = opus.encodeOpus(encoder, pcm, encoded);
                encoded.limit(n);
                // Header of 1, 1, the int sequence i and the short length n, 8 bytes in all,
                // followed by the n encoded bytes.
                ByteBuffer packet = ByteBuffer.allocate(8 + n).put((byte) 1).put((byte) 1).putInt(i).putShort((short) n).put(encoded);
                peer.udp(relay, packet.array());
                // 20 ms of looper time plus 40 ms of real time between frames.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(40);
            }
            until("the peer's audio played", () -> played.get() > 0);

            // Stopping must send BYE, then BILLING with the same callid, then start the rating
            // screen and store one history row.
            deep.findViewById(R.id.stopcall).performClick();
            peer.expect("BYE");
            JSONObject billing = peer.expect("BILLING");
            assertEquals(callid, billing.getString("callid"));
            until("the rating screen", () -> {
                Intent next = shadowOf(deep).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(RatingDeep.class.getName());
            });
            until("the call in the history", () -> DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getAllHistory().size() == 1);
        }
    }

    @Test
    public void incomingCallRingsIsAnsweredAndHangsUpFromTheOngoingNotification() throws Exception {
        // Signed in as creator 1 and marked online, so the fan can call in.
        JSONObject me = ScreenDriver.use(ScreenDriver.creator(1));
        ScreenDriver.online();
        String myId = me.getString("user_id");
        try (CallPeer fan = CallPeer.of(ScreenDriver.account("Ravi"))) {
            connect();
            // Seconds, then the callee's id, then the caller's: at 1000 s with ids 12 and 34 this
            // gives "1000-12-34".
            String callid = (System.currentTimeMillis() / 1000) + "-" + myId + "-" + fan.id;
            fan.send(new JSONObject().put("from", fan.id).put("to", myId).put("action", "INVITE")
                    .put("callid", callid).put("video", "0").put("audio_bundle_max", "1").put("media_ts", "1"));
            // The app must answer the INVITE with TRYING and then RINGING.
            fan.expect("TRYING");
            fan.expect("RINGING");

            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // The first notification is the ringing one; its channel vibrates when no vibration
            // setting has been stored.
            Notification ring = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(Notification.CATEGORY_CALL, ring.category);
            assertTrue("vibration is on by default", notifications.getNotificationChannel(ring.getChannelId()).shouldVibrate());
            // The first action's saved intent, run through CallRouterActivity, must open
            // CallActivityDeep with the same callid.
            Intent answer = shadowOf(ring.actions[0].actionIntent).getSavedIntent();
            CallRouterActivity router = Robolectric.buildActivity(CallRouterActivity.class, answer).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(router).getNextStartedActivity();
            assertEquals(CallActivityDeep.class.getName(), open.getComponent().getClassName());
            assertEquals(callid, open.getStringExtra("callid"));
            CallActivityDeep deep = Robolectric.buildActivity(CallActivityDeep.class, open).setup().get();
            fan.expect("ACCEPT");
            fan.expect("STARTCALL");

            // The service start recorded by the answer is run by hand. Its foreground notification
            // resumes the call when tapped, and its first action hangs up.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            MyService service = Robolectric.buildService(MyService.class, start).create().startCommand(0, 1).get();
            shadowOf(Looper.getMainLooper()).idle();
            Notification ongoing = shadowOf(service).getLastForegroundNotification();
            assertNotNull(ongoing);
            Notification shown = shadowOf(notifications).getNotification(null, shadowOf(service).getLastForegroundNotificationId());
            assertEquals("com.evvoro.app.ACTION_RESUME_CALL", shadowOf(shown.contentIntent).getSavedIntent().getAction());
            Intent hangUp = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
            assertEquals(MyService.ACTION_NOTIF_HANGUP, hangUp.getAction());
            // The hang-up intent is handed in with start id 2, after the first start's 1; the fan
            // must get BYE for this callid, and the call screen must finish.
            service.onStartCommand(hangUp, 0, 2);
            assertEquals(callid, fan.expect("BYE").getString("callid"));
            until("the call screen to close", deep::isFinishing);
        }
    }

    @Test
    public void callWakePushReconnectsSignallingAndCallDisconnectPushStopsTheRinging() throws Exception {
        JSONObject me = ScreenDriver.use(ScreenDriver.creator(1));
        ScreenDriver.online();
        // Settings' vibration switch, off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("VIBRATION_MODE", "0").commit();
        String myId = me.getString("user_id");
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token registers the device for push; the test waits for push_ready before closing
        // signalling.
        messaging.onNewToken("fcm-token-call");
        until("the device registration", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("karma_fcm_registration_v1", 0).getBoolean("push_ready", false));
        try (CallPeer fan = CallPeer.of(ScreenDriver.account("Ravi"))) {
            String callid = (System.currentTimeMillis() / 1000) + "-" + myId + "-" + fan.id;
            // Signalling is closed, so only the call_wake push can bring it back.
            SignallingClient.getInstance().close();
            messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("app", "karma")
                    .addData("schema", "1").addData("environment", "prod").addData("recipient_id", myId)
                    .addData("type", "call_wake").addData("callid", callid).build());
            until("signalling woken", () -> SignallingClient.getInstance().isConnected());
            fan.send(new JSONObject().put("from", fan.id).put("to", myId).put("action", "INVITE")
                    .put("callid", callid).put("video", "0"));
            fan.expect("RINGING");
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // Exactly one notification, the ringing one, and its channel follows the switched-off
            // vibration setting.
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            String channel = shadowOf(notifications).getAllNotifications().get(0).getChannelId();
            assertFalse("vibration switched off", notifications.getNotificationChannel(channel).shouldVibrate());
            // The disconnect push names the call under call_id, not callid; the ringing
            // notification must go away.
            messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("app", "karma")
                    .addData("schema", "1").addData("environment", "prod").addData("recipient_id", myId)
                    .addData("type", "call_disconnect").addData("call_id", callid).build());
            until("the ringing to stop", () -> shadowOf(notifications).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void videoCallNeedsMoreThan18PointsAndTheGateOpensNoCall() throws Exception {
        ScreenDriver.signIn("Asha");
        try (CallPeer creator = CallPeer.creator(1)) {
            Buddy_Profiles profile = openProfileConnected(creator.id);
            // Tapping video call must show a dialog and start no activity.
            ScreenDriver.tap(profile.findViewById(R.id.videocallkaro));
            until("the balance dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(profile).getNextStartedActivity());
        }
    }

    @Test
    public void hardwareDecoderSwitchedOffDecodesVideoInSoftware() throws Exception {
        // Registers two AVC decoders, marking only the one whose name contains "android" as
        // software-only; asked for software decoding, createVideoDecoder must pick it.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        for (String name : new String[] {"c2.vendor.avc.decoder", "c2.android.avc.decoder"}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                    .setIsSoftwareOnly(name.contains("android"))
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                    .build());
        }
        assertEquals("c2.android.avc.decoder", CallActivityDeep.createVideoDecoder(true).getName());
    }

    @Test
    public void pongSilencePastFifteenSecondsTearsTheSocketDownAndItReconnects() throws Exception {
        ScreenDriver.signIn("Asha");
        connect();
        // A fresh pong means the check starts no teardown.
        PongWatchdog.updatePongActivity();
        PongWatchdog.runPongCheck();
        assertFalse(MyApplication.teardownInProgress.get());
        Field last = PongWatchdog.class.getDeclaredField("lastPongAtMs");
        last.setAccessible(true);
        // The static field is set with a null target to one ms past the timeout, so the next check
        // must begin teardown, which must then finish and reconnect.
        last.setLong(null, System.currentTimeMillis() - PongWatchdog.PONG_TIMEOUT_MS - 1);
        PongWatchdog.runPongCheck();
        assertTrue(MyApplication.teardownInProgress.get());
        until("the teardown", () -> !MyApplication.teardownInProgress.get());
        until("the reconnect", () -> SignallingClient.getInstance().isConnected());
    }

    @Test
    public void keepAlivesSendTheUserIdToTheRelayAndStopWhenNoCallRingsOrRuns() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        // The relay socket is bound to SERVER_IP on a free port; the 5 s timeout makes receive
        // throw instead of hanging.
        try (DatagramSocket relay = new DatagramSocket(0, InetAddress.getByName(MyApplication.SERVER_IP))) {
            relay.setSoTimeout(5000);
            KeepAliveManagerUDP keepAlive = new KeepAliveManagerUDP(relay.getLocalPort());
            // Rebuilding the socket sends a keep-alive whose payload is exactly the user id in
            // UTF-8.
            keepAlive.rebuildSocketForActiveNetworkIfNeeded();
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            relay.receive(packet);
            assertEquals(me.getString("user_id"), new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            // With no call ringing or running, the check stops the keep-alives.
            KeepAliveManagerUDP.checkKeepAlive(keepAlive);
            assertTrue(keepAlive.isStopped());
        }
    }

    @Test
    public void reorderBufferReleasesInOrderDropsDuplicatesAndSkipsAnExpiredGap() {
        List<byte[]> discarded = new ArrayList<>();
        // Offers pass a sequence, a payload, a time and an output list; duplicates go to
        // discarded.
        CallActivityDeep.AudioReorderBuffer buffer = new CallActivityDeep.AudioReorderBuffer(8, 60, discarded::add);
        List<byte[]> out = new ArrayList<>();
        byte[][] p = new byte[6][];
        for (int i = 0; i < 6; i++) p[i] = new byte[]{(byte) i};
        // 0xFFFFFFFF is the largest 32-bit sequence, so 0 and then 1 follow it.
        long wrap = 0xFFFFFFFFL;
        buffer.offer(wrap, p[0], 0, out);
        // Sequence 1 arrives early and is held; sequence 0 at time 10 releases both, so the output
        // is p0, p1, p2.
        buffer.offer(1, p[2], 5, out);
        buffer.offer(0, p[1], 10, out);
        assertEquals(List.of(p[0], p[1], p[2]), out);
        // Sequence 0 again is a duplicate and goes to discarded.
        buffer.offer(0, p[1], 11, out);
        assertEquals(Collections.singletonList(p[1]), discarded);
        out.clear();
        // Sequence 4 arrives at time 20 with 2 and 3 missing. At 50 nothing is released; at 80, 60
        // after arrival, two GAP markers come out before p5.
        buffer.offer(4, p[5], 20, out);
        buffer.poll(50, out);
        assertTrue(out.isEmpty());
        buffer.poll(80, out);
        assertArrayEquals(new byte[][]{CallActivityDeep.AudioReorderBuffer.GAP, CallActivityDeep.AudioReorderBuffer.GAP, p[5]}, out.toArray());
    }

    /**
     * Connects signalling, then opens the profile with a one-id list and waits until chat is
     * enabled.
     */
    private static Buddy_Profiles openProfileConnected(String creatorId) throws Exception {
        connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Buddy_Profiles.class).putExtra("U_ID", creatorId)
                .putStringArrayListExtra(Buddy_Profiles.EXTRA_CREATOR_IDS, new ArrayList<>(Collections.singletonList(creatorId)));
        Buddy_Profiles profile = ScreenDriver.open(Buddy_Profiles.class, intent);
        until("the profile", () -> profile.findViewById(R.id.chatkaro).isEnabled());
        return profile;
    }

    private static void connect() throws Exception {
        // Connects as "test" and waits until the client reports connected.
        SignallingClient.getInstance().connect("test");
        until("signalling", () -> SignallingClient.getInstance().isConnected());
    }

    /** Lets the main looper's clock run until done holds, for at most 20 s. */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // A 20 s real-time deadline; each round idles 100 ms of looper time and sleeps 20 ms, and
        // the assertion fails with the awaited thing's name once time is up.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
