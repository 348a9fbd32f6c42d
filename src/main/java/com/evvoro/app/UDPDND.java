package com.evvoro.app;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Tells the DND/blocker list service (the one UDPdnddata reads) the user's availability: sends
 * "userId,value" ("1" available, "0" busy) and waits for any reply as the acknowledgement. Two
 * attempts of 900 ms each, like UDPdnddata; any failure is dropped.
 */
public class UDPDND implements Runnable {

    private static final String HOST = "api.callserver.example";
    private static final int SERVER_PORT = 12729;
    private static final int TIMEOUT_MS = 900;
    private static final int MAX_ATTEMPTS = 2;

    private final String userId;
    private final String value;

    public UDPDND(String userId, String value) {
        this.userId = userId;
        this.value = value;
    }

    @Override
    public void run() {
        byte[] request = (userId + "," + value).getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[2048];
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.connect(InetAddress.getByName(HOST), SERVER_PORT);
            DatagramPacket recvPkt = new DatagramPacket(reply, reply.length);
            for (int i = 0; i < MAX_ATTEMPTS; i++) {
                socket.send(new DatagramPacket(request, request.length));
                try {
                    socket.receive(recvPkt);
                    return;
                } catch (SocketTimeoutException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }
}
