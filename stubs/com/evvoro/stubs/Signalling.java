// Stands for the app's signalling server (SignallingClient's wss://call.app-backend.example/ws/,
// KarmaEnvironment.SIGNALLING_URL) and is the TLS front of 127.0.0.1:443 for every host: it reads
// each connection's first request head, keeps a WebSocket upgrade for /ws/ as a signalling session
// and pipes anything else, byte for byte, to RestServer's plain HTTP server on its own loopback
// port. A session's handshake headers (userid, Authorization: Bearer, x-karma-token) must name one
// account of State. Text frames carry JSON objects: PING gets PONG; a message speaks for its
// session's user ("from"); "to" a user id relays it to that user; "to" "server" (ALLOCATION,
// ALLOCATIONINCOMING) gets the call's relay port. The server follows each call (INVITE, RINGING,
// ACCEPT, BUSY, REJECT, CANCEL, BYE, its own TIMEOUT) and bills it from the wallets with BILLING.
package com.evvoro.stubs;

import com.evvoro.stubs.State.Account;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Signalling {
    /** Unanswered calls time out after the app's own ring time; answered ones end after 20 s without UDP. */
    static final long RING_MS = 60_000L, SILENT_MS = 20_000L;
    private static final List<String> ENDS = List.of("BUSY", "REJECT", "CANCEL", "BYE");

    private final State st;
    private final InetSocketAddress rest;
    private final ServerSocket front;
    private final CallUdp udp;
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(Signalling::daemon);
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(Signalling::daemon);

    /** One call from INVITE to its end; startedAt is set when the callee's ACCEPT passes. */
    static final class Call {
        String id;
        Account caller, callee;
        boolean video, delivered;
        Map<String, Object> invite;
        CallUdp.Relay relay;
        long invitedAt = State.now(), startedAt;
    }

    /** One open WebSocket of one account; frames go out whole, one at a time. */
    static final class Session {
        final Socket socket;
        final Account me;
        final DataOutputStream out;

        Session(Socket socket, Account me) throws IOException {
            this.socket = socket;
            this.me = me;
            out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void frame(int opcode, byte[] data) throws IOException {
            out.write(0x80 | opcode);
            if (data.length < 126) {
                out.write(data.length);
            } else if (data.length < 65536) {
                out.write(126);
                out.writeShort(data.length);
            } else {
                out.write(127);
                out.writeLong(data.length);
            }
            out.write(data);
            out.flush();
        }

        void send(Map<String, Object> message) {
            try {
                frame(1, Json.write(message).getBytes(UTF_8));
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Signalling(State st, SSLContext tls, InetSocketAddress rest) throws IOException {
        this.st = st;
        this.rest = rest;
        front = tls.getServerSocketFactory().createServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress("127.0.0.1", 443), 64);
        udp = new CallUdp(st);
        threads.execute(() -> {
            try {
                while (true) {
                    Socket c = front.accept();
                    threads.execute(() -> serve(c));
                }
            } catch (IOException closed) {
            }
        });
        ticker.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Opens port 443 (TLS) and the UDP services in front of the REST server; the handle returned
     * closes them all, the REST server, the sessions and the relays.
     */
    static AutoCloseable listen(State st, SSLContext tls, HttpServer restServer) throws IOException {
        Signalling s = new Signalling(st, tls, restServer.getAddress());
        return () -> {
            s.front.close();
            s.ticker.shutdownNow();
            restServer.stop(0);
            synchronized (st) {
                for (Session x : s.sessions.values()) x.socket.close();
                for (Call c : s.calls.values()) c.relay.close();
            }
            s.udp.close();
            s.threads.shutdownNow();
        };
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "signalling-stub");
        t.setDaemon(true);
        return t;
    }

    private void serve(Socket c) {
        try (c) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String head = head(in);
            if (head == null) return;
            Map<String, String> h = new HashMap<>();
            for (String line : head.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if (head.startsWith("GET /ws/") && "websocket".equalsIgnoreCase(h.get("upgrade"))) {
                session(c, in, h);
                return;
            }
            try (Socket back = new Socket(rest.getAddress(), rest.getPort())) {
                back.getOutputStream().write(head.getBytes(ISO_8859_1));
                threads.execute(() -> {
                    try (c) {
                        back.getInputStream().transferTo(c.getOutputStream());
                    } catch (IOException ignored) {
                    }
                });
                in.transferTo(back.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers, through the blank line; null when the connection ends first. */
    private static String head(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int last = 0;
        for (int ch; (ch = in.read()) >= 0 && b.length() < 65536; ) {
            b.append((char) ch);
            last = last << 8 | ch;
            if (last == 0x0d0a0d0a) return b.toString();
        }
        return null;
    }

    private void session(Socket c, InputStream in, Map<String, String> h) throws IOException {
        String auth = h.getOrDefault("authorization", ""), token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        OutputStream raw = c.getOutputStream();
        Session s;
        synchronized (st) {
            Account a = st.byToken.get(token);
            if (a == null || !String.valueOf(a.id).equals(h.get("userid")) || !token.equals(h.get("x-karma-token"))) {
                raw.write("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
                return;
            }
            String key = h.getOrDefault("sec-websocket-key", "") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(key.getBytes(ISO_8859_1)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            raw.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(ISO_8859_1));
            s = new Session(c, a);
            sessions.put(a.id, s);
            a.lastActive = State.now();
            // An invite that came while the callee was away rings once it connects.
            for (Call call : calls.values()) {
                if (call.callee == a && !call.delivered) {
                    call.delivered = true;
                    s.send(call.invite);
                }
            }
        }
        try {
            read(s, new DataInputStream(in));
        } finally {
            synchronized (st) {
                sessions.remove(s.me.id, s);
            }
        }
    }

    /** RFC 6455 frames from the client (masked): text messages whole, ping answered, close echoed. */
    private void read(Session s, DataInputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte(), op = b0 & 15;
            long n = b1 & 127;
            if (n == 126) n = in.readUnsignedShort();
            else if (n == 127) n = in.readLong();
            if (n > 1 << 24) throw new IOException("frame too long");
            byte[] mask = new byte[4], data = new byte[(int) n];
            if ((b1 & 0x80) != 0) in.readFully(mask);
            in.readFully(data);
            for (int k = 0; k < data.length; k++) data[k] ^= mask[k & 3];
            if (op == 8) {
                s.frame(8, data.length >= 2 ? java.util.Arrays.copyOf(data, 2) : new byte[0]);
                return;
            } else if (op == 9) {
                s.frame(10, data);
            } else if (op == 0 || op == 1) {
                text.write(data);
                if ((b0 & 0x80) != 0) {
                    on(s, text.toString(UTF_8));
                    text.reset();
                }
            }
        }
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static String id(Account a) {
        return String.valueOf(a.id);
    }

    private void to(Account a, Map<String, Object> message) {
        Session s = sessions.get(a.id);
        if (s != null) s.send(message);
    }

    private static Map<String, Object> status(String action, Account to, String callid) {
        return Json.obj("action", action, "from", "server", "to", id(to), "callid", callid);
    }

    private void on(Session s, String text) {
        Object parsed;
        try {
            parsed = Json.parse(text.trim());
        } catch (IllegalArgumentException e) {
            return;
        }
        if (!(parsed instanceof Map)) return;
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) parsed;
        String action = str(m, "action"), to = str(m, "to"), cid = str(m, "callid");
        synchronized (st) {
            s.me.lastActive = State.now();
            if ("PING".equals(action)) {
                s.send(Json.obj("action", "PONG"));
                return;
            }
            if (!id(s.me).equals(str(m, "from"))) return;
            Call call = calls.get(cid);
            Account peer = st.account(to);
            if ("server".equals(to) && action.startsWith("ALLOCATION")) {
                boolean party = call != null && (call.caller == s.me || call.callee == s.me);
                Map<String, Object> answer = status(party ? "ALLOCATION_RESPONSE" : "ALLOCATION_ERROR", s.me, cid);
                if (party) answer.put("allocatedport", String.valueOf(call.relay.port()));
                s.send(answer);
            } else if ("INVITE".equals(action)) {
                invite(s, m, call);
            } else if (peer != null) {
                to(peer, m);
                if (call == null || !(call.caller == s.me && call.callee == peer || call.callee == s.me && call.caller == peer)) return;
                if ("ACCEPT".equals(action) && call.callee == s.me && call.startedAt == 0) {
                    call.startedAt = State.now();
                    to(call.caller, status("STARTCALL", call.caller, cid));
                    to(call.callee, status("STARTCALL", call.callee, cid));
                } else if (ENDS.contains(action)) {
                    end(call, null, State.now());
                }
            }
        }
    }

    /**
     * A new call: a callid of three digit groups, a known callee, a caller with more points than
     * the app's thresholds (2, and 18 for video), and a callee who is available, not blocked either
     * way, and neither party in another call. The caller gets TRYING and the relay
     * port (ALLOCATION_RESPONSE); the callee the INVITE with "relayport", now or when it connects.
     * A resent INVITE only gets TRYING again.
     */
    private void invite(Session s, Map<String, Object> m, Call call) {
        String cid = str(m, "callid");
        Account me = s.me, callee = st.account(str(m, "to"));
        if (call != null) {
            if (call.caller == me) s.send(status("TRYING", me, cid));
            return;
        }
        boolean video = "1".equals(str(m, "video"));
        String refusal = callee == null || callee == me || !cid.matches("\\d+-\\d+-\\d+") ? "INVITE_ERROR"
                : me.balance() <= (video ? 18 : 2) ? "BALANCE_ERROR"
                : !callee.available || st.blockedEitherWay(me, callee) || inCall(me) || inCall(callee) ? "BUSY" : null;
        if (refusal == null) {
            call = new Call();
            try {
                call.relay = udp.new Relay(id(me), id(callee));
            } catch (IOException e) {
                refusal = "RELAY_ERROR";
            }
        }
        if (refusal != null) {
            s.send(status(refusal, me, cid));
            return;
        }
        call.id = cid;
        call.caller = me;
        call.callee = callee;
        call.video = video;
        m.put("relayport", String.valueOf(call.relay.port()));
        call.invite = m;
        calls.put(cid, call);
        s.send(status("TRYING", me, cid));
        Map<String, Object> allocation = status("ALLOCATION_RESPONSE", me, cid);
        allocation.put("allocatedport", String.valueOf(call.relay.port()));
        s.send(allocation);
        if (sessions.containsKey(callee.id)) {
            call.delivered = true;
            to(callee, m);
        }
    }

    private boolean inCall(Account a) {
        for (Call c : calls.values()) if (c.caller == a || c.callee == a) return true;
        return false;
    }

    /** Once a second: unanswered calls time out; answered ones end when the caller's points or the media run out. */
    private void tick() {
        synchronized (st) {
            long now = State.now();
            for (Call c : new ArrayList<>(calls.values())) {
                long heard = Math.max(c.startedAt, c.relay.heardAt);
                if (c.startedAt == 0 && now - c.invitedAt > RING_MS) {
                    end(c, "TIMEOUT", now);
                } else if (c.startedAt > 0 && now - heard > SILENT_MS) {
                    end(c, "BYE", heard);
                } else if (c.startedAt > 0 && charge(c, now - c.startedAt) >= c.caller.balance()) {
                    end(c, "BYE", now);
                }
            }
        }
    }

    /**
     * Points per minute, as the app's BillingUtil shows them: audio costs 6 and earns 2.5; video
     * costs 18, 25 or 35 and earns 6, 11 or 5 for the callee's rate 3.50, 5.00 or 7.00 (any other
     * rate counts as 3.50).
     */
    static double perMinute(boolean video, String rate, boolean cost) {
        double r;
        try {
            r = Double.parseDouble(rate);
        } catch (RuntimeException e) {
            r = 3.5;
        }
        int tier = r == 5.0 ? 1 : r == 7.0 ? 2 : 0;
        if (!video) return cost ? 6 : 2.5;
        return (cost ? new double[]{18, 25, 35} : new double[]{6, 11, 5})[tier];
    }

    private static double charge(Call c, long ms) {
        return Math.round(perMinute(c.video, c.callee.callRate, true) * (ms / 1000) / 60 * 100) / 100.0;
    }

    /**
     * Ends a call and frees its relay; "tell" goes to both parties when the server ends it. An
     * answered call charges the caller (bonus points first) and pays the callee for its whole
     * seconds until "until" (the last packet, when the media stopped), and each party gets
     * BILLING: "from" is the other party, "uac" 1 for the caller.
     */
    private void end(Call c, String tell, long until) {
        calls.remove(c.id);
        c.relay.close();
        if (tell != null) {
            to(c.caller, status(tell, c.caller, c.id));
            to(c.callee, status(tell, c.callee, c.id));
        }
        if (c.startedAt == 0) return;
        long ms = until - c.startedAt;
        double cost = Math.min(charge(c, ms), c.caller.balance()), fromBonus = Math.min(c.caller.offered, cost);
        c.caller.offered -= fromBonus;
        c.caller.added -= cost - fromBonus;
        double earned = Math.round(perMinute(c.video, c.callee.callRate, false) * (ms / 1000) / 60 * 100) / 100.0;
        if (cost > 0) st.ledger(c.caller, cost, "call", "success");
        if (earned > 0) st.earn(c.callee, earned, "call");
        for (Account a : new Account[]{c.caller, c.callee}) {
            Map<String, Object> bill = status("BILLING", a, c.id);
            bill.put("from", id(a == c.caller ? c.callee : c.caller));
            bill.put("uac", a == c.caller ? "1" : "0");
            bill.put("video", c.video ? "1" : "0");
            bill.put("duration", String.valueOf(ms / 1000));
            to(a, bill);
        }
    }
}
