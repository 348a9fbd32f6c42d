package com.evvoro.app;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * Test helper: the other party of a call, a seeded creator signed in to the signalling server
 * with its own WebSocket and with a UDP socket of its own towards the call's relay.
 */
final class CallPeer implements AutoCloseable {
    final String id;
    final String token;
    private final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
    private final WebSocket socket;
    private final DatagramSocket udp;

    /** The seeded creator n (1 to 4), connected. */
    static CallPeer creator(int n) throws Exception {
        JSONObject me = ScreenDriver.creator(n);
        return new CallPeer(me.getString("user_id"), me.getString("token"));
    }

    /** Any account of the REST stand-in, connected. */
    static CallPeer of(JSONObject account) throws Exception {
        return new CallPeer(account.getString("user_id"), account.getString("token"));
    }

    private CallPeer(String id, String token) throws Exception {
        this.id = id;
        this.token = token;
        udp = new DatagramSocket();
        Request request = new Request.Builder().url(KarmaEnvironment.SIGNALLING_URL).header("userid", id)
                .header("creator", "1").header("Authorization", "Bearer " + token)
                .header("x-karma-token", token).build();
        java.util.concurrent.CountDownLatch open = new java.util.concurrent.CountDownLatch(1);
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                try {
                    heard.add(new JSONObject(text));
                } catch (Exception ignored) {
                }
            }
        });
        if (!open.await(10, TimeUnit.SECONDS)) throw new AssertionError("peer's signalling did not open");
    }

    /** The next message with this action, skipping others, idling the app's main looper meanwhile. */
    JSONObject expect(String action) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            JSONObject m = heard.poll(20, TimeUnit.MILLISECONDS);
            if (m != null && action.equals(m.optString("action"))) return m;
        }
        throw new AssertionError("peer heard no " + action);
    }

    /** A call message from this peer to the app's user. */
    void say(String action, String to, String callid) throws Exception {
        send(new JSONObject().put("from", id).put("to", to).put("action", action).put("callid", callid));
    }

    void send(JSONObject message) {
        socket.send(message.toString());
    }

    /** A datagram to the relay port on the call server's host. */
    void udp(int port, byte[] data) throws Exception {
        udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(MyApplication.SERVER_IP), port));
    }

    /** The next datagram the relay forwards, or null within the wait. */
    byte[] receive(int waitMs) throws Exception {
        byte[] buf = new byte[2048];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        udp.setSoTimeout(waitMs);
        try {
            udp.receive(p);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return java.util.Arrays.copyOf(buf, p.getLength());
    }

    /** The relay learns this peer's address from its keep-alive: its user id. */
    void keepAlive(int port) throws Exception {
        udp(port, id.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        socket.close(1000, "done");
        udp.close();
    }
}
