// Stands for the call server's UDP services (api.callserver.example, and the media relay on
// MyApplication.SERVER_IP; the hosts file points both at 127.0.0.1), answering from State:
// - 11729, the balance lookup (UDPCallLanding): "<user id>" gets "<balance>" (bonus and added
//   points); an id with no account gets no answer.
// - 12729, the DND service: "<user id>,<1 available|0 busy>" (UDPDND) sets the account's
//   availability and gets the value back; "<requester id>" or "0" (UDPdnddata) gets
//   "<busy ids joined by '-'>#<ids of accounts that blocked the requester>" ("0" names no one).
// - a relay port per call (Signalling allocates it): each party's keep-alive, its user id alone
//   (KeepAliveManagerUDP, every 2 s), tells the relay where that party is; every other packet
//   (audio type 1, video type 2, audio end type 3) goes to the other party. A party not yet heard
//   by keep-alive is learnt from its first packet when the other one is known.
package com.evvoro.stubs;

import com.evvoro.stubs.State.Account;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

final class CallUdp {
    static final int BALANCE_PORT = 11729, DND_PORT = 12729;

    private final State st;
    private final List<DatagramSocket> sockets = new CopyOnWriteArrayList<>();

    interface Each {
        void on(DatagramPacket p) throws IOException;
    }

    /** One call's relay port and the two parties' addresses (caller first). */
    final class Relay {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        final List<String> ids;
        final SocketAddress[] at = new SocketAddress[2];
        volatile long heardAt = State.now();

        Relay(String caller, String callee) throws IOException {
            ids = List.of(caller, callee);
            loop(socket, this::forward);
        }

        int port() {
            return socket.getLocalPort();
        }

        void close() {
            socket.close();
            sockets.remove(socket);
        }

        private void forward(DatagramPacket p) throws IOException {
            SocketAddress from = p.getSocketAddress();
            heardAt = State.now();
            int k = ids.indexOf(new String(p.getData(), 0, p.getLength(), UTF_8));
            if (k >= 0) {
                at[k] = from;
                return;
            }
            k = from.equals(at[0]) ? 0 : from.equals(at[1]) ? 1 : -1;
            if (k < 0 && (at[0] == null) != (at[1] == null)) at[k = at[0] == null ? 0 : 1] = from;
            if (k >= 0 && at[1 - k] != null) socket.send(new DatagramPacket(p.getData(), p.getLength(), at[1 - k]));
        }
    }

    CallUdp(State st) throws IOException {
        this.st = st;
        answer(BALANCE_PORT, this::balance);
        answer(DND_PORT, this::dnd);
    }

    void close() {
        for (DatagramSocket s : sockets) s.close();
    }

    private void answer(int port, Function<String, String> service) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        loop(s, p -> {
            String reply;
            synchronized (st) {
                reply = service.apply(new String(p.getData(), 0, p.getLength(), UTF_8).trim());
            }
            if (reply == null) return;
            byte[] b = reply.getBytes(UTF_8);
            s.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
        });
    }

    private void loop(DatagramSocket s, Each each) {
        sockets.add(s);
        Thread t = new Thread(() -> {
            DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
            while (!s.isClosed()) {
                try {
                    p.setLength(65535);
                    s.receive(p);
                    each.on(p);
                } catch (IOException closedOrUnsent) {
                }
            }
        }, "call-udp-stub");
        t.setDaemon(true);
        t.start();
    }

    private String balance(String id) {
        Account a = st.account(id);
        return a == null ? null : State.amount(a.balance());
    }

    private String dnd(String text) {
        int comma = text.indexOf(',');
        if (comma >= 0) {
            Account a = st.account(text.substring(0, comma));
            String value = text.substring(comma + 1).trim();
            if (a == null || !value.matches("[01]")) return null;
            a.available = "1".equals(value);
            return value;
        }
        Account me = st.account(text);
        if (me == null && !"0".equals(text)) return null;
        StringJoiner busy = new StringJoiner("-"), blockers = new StringJoiner("-");
        for (Account a : st.accounts.values()) {
            if (!a.available) busy.add(String.valueOf(a.id));
            if (me != null && a.blocked.contains(me.id)) blockers.add(String.valueOf(a.id));
        }
        return busy + "#" + blockers;
    }
}
