/*
 * Exercises the Opus bindings in NativeOpus with generated 440 Hz tone frames. One test encodes a
 * frame and decodes it four ways: whole, from an offset slice, as a lost frame, and from a slice
 * that starts one byte wrong. The other turns on in-band FEC, checks the LBRR flag before and
 * after, and checks that an FEC decode yields non-silent audio. Encoder and decoder handles are
 * plain longs from initEncoder and initDecoder, and each is passed back to destroyEncoder or
 * destroyDecoder at the end.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/** native-lib through NativeOpus: 48 kHz mono 20 ms frames, as the call's audio path uses them. */
public class NativeOpusTest {
    /**
     * One 20 ms frame at 48 kHz is 960 samples; at 16 bits per mono sample that makes 1920 bytes.
     */
    private static final int FRAME_BYTES = 1920;

    /**
     * The frame index sets the starting sample at index times 960, so consecutive frames continue
     * one sine wave without a phase jump. The amplitude of 8000 stays well inside the short range.
     */
    private static ByteBuffer toneFrame(int index) {
        ByteBuffer pcm = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        for (int i = 0; i < FRAME_BYTES / 2; i++) {
            // For example, frame 1 at i = 0 gives t = 960 / 48000 = 0.02 s, exactly where frame 0
            // ended.
            double t = (index * 960 + i) / 48000.0;
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * t)));
        }
        // flip sets the limit to the 1920 bytes written and the position back to 0, so the encoder
        // sees the whole frame.
        pcm.flip();
        return pcm;
    }

    private static byte[] encode(NativeOpus opus, long enc, int index) {
        ByteBuffer out = ByteBuffer.allocateDirect(1500);
        int n = opus.encodeOpus(enc, toneFrame(index), out);
        // A zero or negative count fails the test here, and the message shows the count that came
        // back.
        assertTrue("encoded bytes " + n, n > 0);
        byte[] packet = new byte[n];
        out.get(packet);
        return packet;
    }

    @Test
    public void frameEncodesAndDecodesBackToTheSameLength() {
        NativeOpus.throwIfUnavailable();
        NativeOpus opus = new NativeOpus();
        long enc = opus.initEncoder();
        long dec = opus.initDecoder();
        assertEquals(0, opus.setEncoderParam(enc, 4002, 32000)); // OPUS_SET_BITRATE
        ByteBuffer pcm = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        byte[] packet = encode(opus, enc, 0);
        // At 32 kbit/s a 20 ms packet is about 32000 × 0.02 / 8 = 80 bytes, far under the raw
        // 1920.
        assertTrue(packet.length < FRAME_BYTES);
        assertEquals(960, opus.decodeOpus(dec, packet, pcm));
        byte[] padded = new byte[packet.length + 4];
        // The packet is copied in at offset 2 with two spare bytes after it, so the slice decode
        // has to honour both the offset and the length.
        System.arraycopy(packet, 0, padded, 2, packet.length);
        assertEquals(960, opus.decodeOpusSlice(dec, padded, 2, packet.length, pcm));
        assertEquals(960, opus.decodeMissingFrame(dec, pcm));
        // Starting one byte late and claiming the full padded length gives a misaligned, overlong
        // packet, and the decode must report that with a negative result.
        assertTrue(opus.decodeOpusSlice(dec, padded, 3, padded.length, pcm) < 0);
        opus.destroyEncoder(enc);
        opus.destroyDecoder(dec);
    }

    @Test
    public void inBandFecIsSeenInThePacketAndRecoversTheLostFrame() {
        NativeOpus opus = new NativeOpus();
        long enc = opus.initEncoder();
        long dec = opus.initDecoder();
        byte[] plain = encode(opus, enc, 0);
        // A packet encoded before FEC is turned on must carry no LBRR data.
        assertFalse(opus.packetHasLbrrSlice(plain, 0, plain.length));
        opus.setEncoderParam(enc, 4002, 24000); // OPUS_SET_BITRATE
        opus.setEncoderParam(enc, 4012, 1);     // OPUS_SET_INBAND_FEC
        opus.setEncoderParam(enc, 4014, 20);    // OPUS_SET_PACKET_LOSS_PERC
        byte[] packet = plain;
        // Only the last of nine further packets is kept, which gives the encoder several frames
        // after the settings change.
        for (int i = 1; i < 10; i++) packet = encode(opus, enc, i);
        assertTrue(opus.packetHasLbrrSlice(packet, 0, packet.length));
        ByteBuffer pcm = ByteBuffer.allocateDirect(FRAME_BYTES).order(ByteOrder.nativeOrder());
        // An FEC decode rebuilds the frame before this packet from its redundant data; a buffer of
        // all zero bytes would mean silence, which the check below rules out.
        assertEquals(960, opus.decodeOpusFecSlice(dec, packet, 0, packet.length, pcm));
        byte[] samples = new byte[FRAME_BYTES];
        pcm.get(samples);
        assertFalse(Arrays.equals(new byte[FRAME_BYTES], samples));
        opus.destroyEncoder(enc);
        opus.destroyDecoder(dec);
    }
}
