package com.evvoro.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the call's microphone audio to the UDP relay: 48 kHz mono PCM from AudioRecord, one Opus
 * frame per 20 ms through NativeOpus, bundled up to the peer's audio_bundle_max frames per packet,
 * over the shared media socket of SmartUdpRebuilderLite.
 *
 * Packet layout (big-endian):
 * <pre>
 * audio: [0] TYPE_AUDIO  [1] frame count (low 7 bits) | FLAG_MEDIA_TS  [2..5] sequence number
 *        [6..9] media timestamp ms of the first frame, only with FLAG_MEDIA_TS
 *        then per frame: 2-byte length and the Opus bytes
 * end:   [0] TYPE_AUDIO_END  [1] 1 when the call is over, 0 when only this sender stops
 *        [2..5] the last sequence number sent
 * </pre>
 * Sequence numbers count packets, start at 0 and wrap as unsigned 32-bit values.
 */
public final class AudioStreamer {

    /** Gives the call's shared media clock (audio and video) for a capture time. */
    public interface MediaTimestampSource {
        int mediaTimestampMs(long capturedAtMs);
    }

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_AUDIO_END = 3;
    public static final int FLAG_MEDIA_TS = 0x80;
    public static final int SAMPLE_RATE = 48000;
    public static final int FRAME_BYTES = 1920;
    private static final int MAX_FRAMES_PER_PACKET = 6;
    private static final int MAX_OPUS_FRAME_BYTES = 1275;
    private static final long RESOLVE_WAIT_MS = 3000L;
    private static final byte[] SILENCE = new byte[FRAME_BYTES];

    private final int serverPort;
    private final NativeOpus opus;
    private final long encoderHandle;
    private final int framesPerPacket;
    private final MediaTimestampSource timestampSource;

    private final AtomicInteger sequence = new AtomicInteger(0);
    private final AtomicInteger generation = new AtomicInteger(0);
    private final AtomicBoolean muted = new AtomicBoolean(false);
    private final CountDownLatch resolved = new CountDownLatch(1);
    private volatile InetAddress serverAddress;
    private volatile DatagramSocket lastSocket;
    private volatile AudioRecord recorder;
    private AudioRecord unclaimedRecorder;

    /**
     * The encoder belongs to the caller, which also hands it to AdaptiveBitrateManager and
     * destroys it after stop. framesPerPacket is the peer's audio_bundle_max (1 to 6); a null
     * timestampSource sends packets without media timestamps (peer_media_ts "0").
     */
    public AudioStreamer(int serverPort, NativeOpus opus, long encoderHandle, int framesPerPacket,
                         MediaTimestampSource timestampSource) {
        this.serverPort = serverPort;
        this.opus = opus;
        this.encoderHandle = encoderHandle;
        this.framesPerPacket = Math.max(1, Math.min(MAX_FRAMES_PER_PACKET, framesPerPacket));
        this.timestampSource = timestampSource;
        new Thread(new DispatchRunnable(this, 12), "AudioStreamerResolve").start();
    }

    public static int nextSequenceNumber(int current) {
        return current + 1;
    }

    /**
     * Opens the microphone and starts the sending thread. Returns false when the microphone can't
     * be opened (no permission or no device), so the caller can end the call.
     */
    public synchronized boolean start() {
        if (recorder != null) return true;
        AudioRecord rec;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 4));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                rec.release();
                return false;
            }
            rec.startRecording();
        } catch (Exception e) {
            return false;
        }
        recorder = rec;
        unclaimedRecorder = rec;
        int gen = generation.incrementAndGet();
        int[] shape = {framesPerPacket, timestampSource != null ? 1 : 0};
        new Thread(new MultiArgRunnable2(this, gen, 0, shape), "AudioStreamer").start();
        return true;
    }

    /** While muted, silence is encoded, so sequence numbers and timestamps keep running. */
    public void setMuted(boolean mute) {
        muted.set(mute);
    }

    /**
     * Ends the sending thread and tells the relay and peer with an END packet, sent on the current
     * media socket and on the one the thread last used when a rebuild replaced it.
     */
    public synchronized void stop(boolean callOver) {
        generation.incrementAndGet();
        if (unclaimedRecorder != null) {
            try {
                unclaimedRecorder.stop();
            } catch (Exception ignored) {
            }
            unclaimedRecorder.release();
            unclaimedRecorder = null;
        }
        recorder = null;
        new Thread(new StreamTaskRunnable(0, this, SmartUdpRebuilderLite.getSocket(), lastSocket, callOver),
                "AudioStreamerEnd").start();
    }

    public static void runResolveServerAddress(AudioStreamer streamer) {
        try {
            streamer.serverAddress = InetAddress.getByName(MyApplication.SERVER_IP);
        } catch (Exception ignored) {
        } finally {
            streamer.resolved.countDown();
        }
    }

    /**
     * shape holds the frames per packet and 1 when packets carry media timestamps, fixed for the
     * thread's lifetime. The loop ends once stop() or a new start() moves the generation on.
     */
    public static void runStreamingLoop(AudioStreamer streamer, int gen, int[] shape) {
        AudioRecord rec;
        synchronized (streamer) {
            if (streamer.generation.get() != gen) return;
            rec = streamer.unclaimedRecorder;
            streamer.unclaimedRecorder = null;
        }
        if (rec == null) return;
        try {
            streamer.resolved.await(RESOLVE_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        InetAddress address = streamer.serverAddress;
        int frames = shape[0];
        boolean withTs = shape[1] != 0;
        ByteBuffer pcm = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        ByteBuffer encoded = ByteBuffer.allocateDirect(MAX_OPUS_FRAME_BYTES);
        ByteBuffer packet = ByteBuffer.allocate(10 + frames * (2 + MAX_OPUS_FRAME_BYTES));
        int bundled = 0;
        try {
            while (address != null && streamer.generation.get() == gen) {
                pcm.clear();
                int read = 0;
                while (read < FRAME_BYTES && streamer.generation.get() == gen) {
                    pcm.position(read);
                    int n = rec.read(pcm, FRAME_BYTES - read, AudioRecord.READ_BLOCKING);
                    if (n < 0) return;
                    read += n;
                }
                if (read < FRAME_BYTES) return;
                long capturedAtMs = SystemClock.elapsedRealtime() - 20L;
                pcm.clear();
                if (streamer.muted.get()) pcm.put(SILENCE).clear();
                encoded.clear();
                int len = streamer.opus.encodeOpus(streamer.encoderHandle, pcm, encoded);
                if (len <= 0) continue;
                if (bundled == 0) {
                    packet.clear();
                    packet.put(TYPE_AUDIO).put((byte) 0).putInt(0);
                    if (withTs) packet.putInt(streamer.timestampSource.mediaTimestampMs(capturedAtMs));
                }
                packet.putShort((short) len);
                encoded.limit(len);
                packet.put(encoded);
                if (++bundled < frames) continue;
                packet.put(1, (byte) (bundled | (withTs ? FLAG_MEDIA_TS : 0)));
                packet.putInt(2, streamer.sequence.getAndUpdate(new IntOperatorForwarder(0)));
                streamer.send(packet.array(), packet.position(), address);
                bundled = 0;
            }
        } finally {
            try {
                rec.stop();
            } catch (Exception ignored) {
            }
            rec.release();
        }
    }

    /** Sends END on socket and, when it is another open socket, on previous too. */
    public static void runSendEnd(AudioStreamer streamer, DatagramSocket socket, boolean callOver,
                                  DatagramSocket previous) {
        try {
            streamer.resolved.await(RESOLVE_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        InetAddress address = streamer.serverAddress;
        if (address == null) return;
        byte[] end = ByteBuffer.allocate(6).put(TYPE_AUDIO_END).put((byte) (callOver ? 1 : 0))
                .putInt(streamer.sequence.get() - 1).array();
        for (DatagramSocket s : new DatagramSocket[]{socket, previous == socket ? null : previous}) {
            if (s == null || s.isClosed()) continue;
            try {
                s.send(new DatagramPacket(end, end.length, address, streamer.serverPort));
            } catch (Exception ignored) {
            }
        }
    }

    /** A packet with no usable socket (between rebuilds) is dropped, as UDP loss would drop it. */
    private void send(byte[] data, int length, InetAddress address) {
        DatagramSocket socket = SmartUdpRebuilderLite.getSocket();
        if (socket == null || socket.isClosed()) return;
        lastSocket = socket;
        try {
            socket.send(new DatagramPacket(data, length, address, serverPort));
        } catch (Exception ignored) {
        }
    }
}
