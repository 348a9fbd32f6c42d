// Stands for the app's signalling server (SignallingClient's wss://call.app-backend.example/ws/,
// KarmaEnvironment.SIGNALLING_URL), on 127.0.0.2:443 (stubs/hosts), with OkHttp's MockWebServer
// doing TLS and the WebSocket protocol. A session's handshake headers (userid, Authorization:
// Bearer, x-karma-token) must name one account of State. Text frames carry JSON objects: PING gets PONG; a message speaks for its
// session's user ("from"); "to" a user id relays it to that user; "to" "server" (ALLOCATION,
// ALLOCATIONINCOMING) gets the call's relay port. The server follows each call (INVITE, RINGING,
// ACCEPT, BUSY, REJECT, CANCEL, BYE, its own TIMEOUT) and bills it from the wallets with BILLING.
package com.evvoro.stubs;

import com.evvoro.stubs.State.Account;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

final class Signalling {
    /** Unanswered calls time out after the app's own ring time; answered ones end after 20 s without UDP. */
    static final long RING_MS = 60_000L, SILENT_MS = 20_000L;
    private static final List<String> ENDS = List.of("BUSY", "REJECT", "CANCEL", "BYE");

    private final State st;
    private final MockWebServer front = new MockWebServer();
    private final CallUdp udp;
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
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

    /** One open WebSocket of one account. */
    static final class Session {
        final WebSocket socket;
        final Account me;

        Session(WebSocket socket, Account me) {
            this.socket = socket;
            this.me = me;
        }

        void send(Map<String, Object> message) {
            socket.send(Json.write(message));
        }
    }

    private Signalling(State st, SSLContext tls) throws IOException {
        this.st = st;
        front.useHttps(tls.getSocketFactory(), false);
        front.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return upgrade(request);
            }
        });
        front.start(InetAddress.getByName("127.0.0.2"), 443);
        udp = new CallUdp(st);
        ticker.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Opens the signalling server and the UDP services beside the REST server; the handle returned
     * closes them all, the REST server, the sessions and the relays.
     */
    static AutoCloseable listen(State st, SSLContext tls, HttpServer restServer) throws IOException {
        Signalling s = new Signalling(st, tls);
        return () -> {
            s.ticker.shutdownNow();
            restServer.stop(0);
            synchronized (st) {
                for (Session x : s.sessions.values()) x.socket.close(1001, "server stopping");
                for (Call c : s.calls.values()) c.relay.close();
            }
            s.udp.close();
            s.front.shutdown();
        };
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "signalling-stub");
        t.setDaemon(true);
        return t;
    }

    /** A WebSocket upgrade of /ws/ whose headers name one account becomes its session. */
    private MockResponse upgrade(RecordedRequest r) {
        String auth = String.valueOf(r.getHeader("Authorization")), token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Account a;
        synchronized (st) {
            a = st.byToken.get(token);
        }
        if (!String.valueOf(r.getPath()).startsWith("/ws/")) return new MockResponse().setResponseCode(404);
        if (a == null || !String.valueOf(a.id).equals(r.getHeader("userid")) || !token.equals(r.getHeader("x-karma-token"))) {
            return new MockResponse().setResponseCode(401);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            Session s;

            @Override
            public void onOpen(WebSocket socket, Response response) {
                synchronized (st) {
                    s = new Session(socket, a);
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
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                on(s, text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
                onClosed(socket, code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                synchronized (st) {
                    sessions.remove(a.id, s);
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                onClosed(socket, 1006, "");
            }
        });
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
