/*
 * Sends the id as a single UTF-8 datagram to a fixed server port and returns the trimmed text of
 * the first reply. It retries on timeouts, send or receive errors, and replies from an unexpected
 * source. At most three sends are made, with a jittered sleep of about 300 ms and then 600 ms
 * between them, and each send waits up to 2 s for a reply, so a call can block for roughly seven
 * seconds. null means the host did not resolve, the socket could not be set up, or every attempt
 * failed.
 */
package com.evvoro.app;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadLocalRandom;

public class UDPCallLanding implements Callable<String> {

    private static final String HOST = "api.callserver.example";
    private static final int SERVER_PORT = 11729;
    private static final int LOCAL_PORT = 11729;
    /**
     * false makes the socket bind an ephemeral local port, so LOCAL_PORT goes unused.
     */
    private static final boolean BIND_FIXED_LOCAL_PORT = false;
    private static final int SOCKET_TIMEOUT_MS = 2000;
    private static final int RECV_BUF = 2048;
    private static final int MAX_ATTEMPTS = 3;
    private static final int INITIAL_BACKOFF_MS = 300;
    private static final int MAX_BACKOFF_MS = 2000;

    private final String id;

    public UDPCallLanding(String id) {
        this.id = id;
    }

    @Override
    public String call() {
        final InetAddress address;
        try {
            address = InetAddress.getByName(HOST);
        } catch (UnknownHostException e) {
            return null;
        }

        // id must be non-null; this conversion sits outside the try blocks.
        byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
        byte[] recvBuffer = new byte[RECV_BUF];

        try (DatagramSocket socket = BIND_FIXED_LOCAL_PORT ? new DatagramSocket(LOCAL_PORT) : new DatagramSocket()) {

            socket.setSoTimeout(SOCKET_TIMEOUT_MS);
            // Connecting fixes the peer, so the outgoing packet needs no address of its own.
            socket.connect(address, SERVER_PORT);

            DatagramPacket pkt     = new DatagramPacket(idBytes, idBytes.length);
            DatagramPacket recvPkt = new DatagramPacket(recvBuffer, recvBuffer.length);

            int attempt = 1;
            int backoffMs = INITIAL_BACKOFF_MS;
            while (attempt <= MAX_ATTEMPTS) {
                try {
                    socket.send(pkt);

                    // receive shrinks the packet length to the last datagram read, so the length
                    // is restored before each wait; otherwise a longer reply would be cut off.
                    recvPkt.setLength(recvBuffer.length);
                    socket.receive(recvPkt);

                    // Defensive: verify source.
                    if (recvPkt.getPort() != SERVER_PORT ||
                            !recvPkt.getAddress().equals(address)) {

                        if (attempt < MAX_ATTEMPTS) {
                            sleepWithJitter(backoffMs);
                            // Doubling is capped at 2000 ms; with three attempts only the 300 and
                            // 600 ms waits happen.
                            backoffMs = Math.min(backoffMs * 2, MAX_BACKOFF_MS);
                        }
                        attempt++;
                        continue;
                    }

                    // Parse response
                    return new String(recvPkt.getData(),
                            recvPkt.getOffset(),
                            recvPkt.getLength(),
                            StandardCharsets.UTF_8).trim();

                } catch (SocketTimeoutException te) {
                    if (attempt < MAX_ATTEMPTS) {
                        sleepWithJitter(backoffMs);
                        backoffMs = Math.min(backoffMs * 2, MAX_BACKOFF_MS);
                    }
                    attempt++;
                } catch (Exception e) {
                    if (attempt < MAX_ATTEMPTS) {
                        sleepWithJitter(backoffMs);
                        backoffMs = Math.min(backoffMs * 2, MAX_BACKOFF_MS);
                    }
                    attempt++;
                }
            }

        } catch (SocketException e) {
            return null;
        }

        return null;
    }

    private static void sleepWithJitter(int baseMs) {
        // simple jitter to reduce synchronized retry storms
        int jitter;
        // nextInt's upper bound is exclusive, so 101 makes +100 reachable; the sum below is
        // clamped at 0.
        jitter = ThreadLocalRandom.current().nextInt(-100, 101); // [-100 .. +100]
        long sleep = Math.max(0, baseMs + jitter);
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag; the retry loop does not check it and carries on.
            Thread.currentThread().interrupt();
        }
    }
}
