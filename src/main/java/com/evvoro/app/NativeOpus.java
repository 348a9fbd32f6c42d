package com.evvoro.app;

import java.nio.ByteBuffer;

/**
 * Calls on one instance are serialized by synchronized, but two instances sharing a handle are not
 * serialized against each other. initEncoder and initDecoder are not synchronized. A handle passed
 * to destroyEncoder or destroyDecoder must not be used again; nothing here tracks or clears it.
 */
public class NativeOpus {
    private static final boolean LIBS_LOADED;
    private static final UnsatisfiedLinkError LOAD_ERROR;

    static {
        // A failed load is recorded instead of thrown, so the class still initializes and the
        // error resurfaces from throwIfUnavailable. Calling any native method without the library
        // loaded throws UnsatisfiedLinkError.
        boolean loaded = false;
        UnsatisfiedLinkError error = null;
        try {
            System.loadLibrary("native-lib");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            error = e;
        }
        LIBS_LOADED = loaded;
        LOAD_ERROR = error;
    }

    /**
     * Ensures the native Opus libraries were loaded successfully.
     *
     * @throws IllegalStateException if the native libraries are unavailable
     */
    public static void throwIfUnavailable() {
        // The original link error is attached as the cause.
        if (!LIBS_LOADED) {
            throw new IllegalStateException("Native Opus libraries are unavailable", LOAD_ERROR);
        }
    }

    /**
     * Initializes a new Opus encoder.
     *
     * @return A long handle representing the encoder instance
     */
    public native long initEncoder();

    /**
     * Encodes PCM data to an Opus packet.
     *
     * @param encoderPtr The native encoder handle
     * @param pcmData Buffer containing PCM audio
     * @param opusOutput Buffer to receive the encoded Opus frame
     */
    public synchronized native int encodeOpus(long encoderPtr, ByteBuffer pcmData, ByteBuffer opusOutput);

    /**
     * Sets an encoder parameter.
     *
     * @param encoderPtr The native encoder handle
     * @param param The parameter ID to set
     * @param value The value to set
     */
    public synchronized native int setEncoderParam(long encoderPtr, int param, int value);

    /**
     * Destroys the Opus encoder and frees native resources.
     *
     * @param encoderPtr The native encoder handle
     */
    public synchronized native void destroyEncoder(long encoderPtr);

    /**
     * Initializes a new Opus decoder.
     *
     * @return A long handle representing the decoder instance
     */
    public native long initDecoder();

    /**
     * Decodes an Opus packet to PCM data.
     *
     * @param decPtr The native decoder handle
     * @param opusInput Array containing the Opus frame
     * @param pcmOutput Buffer to receive the decoded PCM audio
     */
    public synchronized native int decodeOpus(long decPtr, byte[] opusInput, ByteBuffer pcmOutput);

    /**
     * Decodes a portion of an Opus packet to PCM data.
     *
     * @param decPtr The native decoder handle
     * @param opusData Array containing the Opus frame data
     * @param opusOffset Starting offset within opusData
     * @param opusLength Number of bytes to decode
     * @param pcmOutput Buffer to receive the decoded PCM audio
     */
    public synchronized native int decodeOpusSlice(long decPtr, byte[] opusData, int opusOffset, int opusLength, ByteBuffer pcmOutput);

    /**
     * Generates audio for one missing frame.
     *
     * @param decPtr The native decoder handle
     * @param pcmOutput Buffer to receive decoded PCM audio
     */
    public synchronized native int decodeMissingFrame(long decPtr, ByteBuffer pcmOutput);

    /**
     * Decodes the forward error correction data of an Opus packet slice.
     *
     * @param decPtr The native decoder handle
     * @param opusData Array containing the Opus frame data
     * @param opusOffset Starting offset within opusData
     * @param opusLength Number of bytes in the Opus frame
     * @param pcmOutput Buffer to receive decoded PCM audio
     */
    public synchronized native int decodeOpusFecSlice(long decPtr, byte[] opusData, int opusOffset, int opusLength,
                                                      ByteBuffer pcmOutput);

    /**
     * Checks whether an Opus packet slice contains LBRR data.
     *
     * @param opusData Array containing an Opus frame
     * @param opusOffset Starting offset within opusData
     * @param opusLength Number of bytes in the Opus frame
     */
    public synchronized native boolean packetHasLbrrSlice(byte[] opusData, int opusOffset, int opusLength);

    /**
     * Sets a decoder parameter.
     *
     * @param decPtr The native decoder handle
     * @param param The parameter ID to set
     * @param value The value to set
     */
    public synchronized native int setDecoderParam(long decPtr, int param, int value);

    /**
     * Destroys the Opus decoder and frees native resources.
     *
     * @param decPtr The native decoder handle
     */
    public synchronized native void destroyDecoder(long decPtr);
}
