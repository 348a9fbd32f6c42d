/*
 * Sends the id as one UTF-8 datagram to a fixed server port and returns the trimmed reply text. It
 * returns null when resolution, socket setup or sending fails, or when both 900 ms waits time out.
 * A timeout leads straight to a second send, with no backoff and no check of the reply's source.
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

public class UDPdnddata implements Callable<String> {

    private static final String HOST = "api.callserver.example";
    private static final int SERVER_PORT = 12729;
    private static final int TIMEOUT_MS = 900;
    /**
     * Large enough for any UDP datagram, so replies are not truncated.
     */
    private static final int RECV_BUF = 65535;
    private static final int MAX_ATTEMPTS = 2;

    private final String id;

    public UDPdnddata(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id is required");
        }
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

        byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
        byte[] recvBuffer = new byte[RECV_BUF];

        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            try {
                // The buffer size is only a request; a refusal is ignored and receiving still
                // works.
                socket.setReceiveBufferSize(RECV_BUF);
            } catch (SocketException ignored) {}

            socket.connect(address, SERVER_PORT);

            DatagramPacket pkt = new DatagramPacket(idBytes, idBytes.length);
            DatagramPacket recvPkt = new DatagramPacket(recvBuffer, recvBuffer.length);

            for (int i = 0; i < MAX_ATTEMPTS; i++) {
                socket.send(pkt);
                // Restored on each attempt because receive shrinks the packet length to the
                // datagram it read.
                recvPkt.setLength(recvBuffer.length);
                try {
                    socket.receive(recvPkt);
                    return new String(recvPkt.getData(), recvPkt.getOffset(), recvPkt.getLength(), StandardCharsets.UTF_8).trim();
                } catch (SocketTimeoutException ignored) {
                    // After the second timeout null is returned; any other exception, including a
                    // send failure, falls to the outer catch.
                    if (i == MAX_ATTEMPTS - 1) return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
