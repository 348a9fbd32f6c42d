/*
 * native-lib: the app's JNI library behind com.evvoro.app.NativeOpus, over libopus.
 * Calls use 48 kHz mono, 16-bit PCM in native byte order, 20 ms frames (960 samples, 1920 bytes).
 * Encoded and decoded data go to the output buffer's position; positions are left unchanged and
 * the return value gives the length (bytes for encodeOpus, samples for the decoders) or a
 * negative libopus error code.
 */
#include <jni.h>
#include <stdint.h>
#include <opus/opus.h>

#define SAMPLE_RATE 48000
#define CHANNELS 1
#define FRAME_SAMPLES 960
#define MAX_FRAME_SAMPLES 5760

/* Address and room of a direct buffer from its position to its limit; NULL when not direct. */
static unsigned char *buffer_span(JNIEnv *env, jobject buf, jint *room) {
    unsigned char *base;
    jclass cls;
    jint pos, lim;
    if (buf == NULL) return NULL;
    base = (unsigned char *) (*env)->GetDirectBufferAddress(env, buf);
    if (base == NULL) return NULL;
    cls = (*env)->FindClass(env, "java/nio/Buffer");
    pos = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "position", "()I"));
    lim = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, cls, "limit", "()I"));
    *room = lim - pos;
    return base + pos;
}

JNIEXPORT jlong JNICALL Java_com_evvoro_app_NativeOpus_initEncoder(JNIEnv *env, jobject self) {
    int err = OPUS_OK;
    OpusEncoder *enc = opus_encoder_create(SAMPLE_RATE, CHANNELS, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK || enc == NULL) return 0;
    opus_encoder_ctl(enc, OPUS_SET_SIGNAL(OPUS_SIGNAL_VOICE));
    return (jlong) (intptr_t) enc;
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_encodeOpus(JNIEnv *env, jobject self, jlong ptr,
        jobject pcm, jobject out) {
    jint pcmRoom = 0, outRoom = 0;
    unsigned char *in = buffer_span(env, pcm, &pcmRoom);
    unsigned char *dst = buffer_span(env, out, &outRoom);
    int samples = pcmRoom / (int) (2 * CHANNELS);
    if (ptr == 0 || in == NULL || dst == NULL) return OPUS_BAD_ARG;
    if (samples > FRAME_SAMPLES) samples = FRAME_SAMPLES;
    return opus_encode((OpusEncoder *) (intptr_t) ptr, (const opus_int16 *) in, samples, dst, outRoom);
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_setEncoderParam(JNIEnv *env, jobject self, jlong ptr,
        jint param, jint value) {
    if (ptr == 0) return OPUS_BAD_ARG;
    return opus_encoder_ctl((OpusEncoder *) (intptr_t) ptr, param, (opus_int32) value);
}

JNIEXPORT void JNICALL Java_com_evvoro_app_NativeOpus_destroyEncoder(JNIEnv *env, jobject self, jlong ptr) {
    if (ptr != 0) opus_encoder_destroy((OpusEncoder *) (intptr_t) ptr);
}

JNIEXPORT jlong JNICALL Java_com_evvoro_app_NativeOpus_initDecoder(JNIEnv *env, jobject self) {
    int err = OPUS_OK;
    OpusDecoder *dec = opus_decoder_create(SAMPLE_RATE, CHANNELS, &err);
    if (err != OPUS_OK || dec == NULL) return 0;
    return (jlong) (intptr_t) dec;
}

/* Decodes len bytes at off (NULL data: a lost frame) into out; fec picks the packet's LBRR copy. */
static jint decode(JNIEnv *env, jlong ptr, jbyteArray data, jint off, jint len, jobject out, int fec) {
    jint outRoom = 0;
    unsigned char *dst = buffer_span(env, out, &outRoom);
    int maxSamples = outRoom / (int) (2 * CHANNELS);
    jbyte *bytes = NULL;
    int ret;
    if (ptr == 0 || dst == NULL) return OPUS_BAD_ARG;
    if (data != NULL) {
        if (off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, data)) return OPUS_BAD_ARG;
        bytes = (*env)->GetByteArrayElements(env, data, NULL);
        if (bytes == NULL) return OPUS_ALLOC_FAIL;
    }
    /* A lost or FEC frame has no length of its own: it is one 20 ms frame. */
    if (bytes == NULL || fec) {
        if (maxSamples > FRAME_SAMPLES) maxSamples = FRAME_SAMPLES;
    } else if (maxSamples > MAX_FRAME_SAMPLES) {
        maxSamples = MAX_FRAME_SAMPLES;
    }
    ret = opus_decode((OpusDecoder *) (intptr_t) ptr, bytes == NULL ? NULL : (const unsigned char *) bytes + off,
            bytes == NULL ? 0 : len, (opus_int16 *) dst, maxSamples, fec);
    if (bytes != NULL) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_decodeOpus(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray in, jobject out) {
    if (in == NULL) return OPUS_BAD_ARG;
    return decode(env, ptr, in, 0, (*env)->GetArrayLength(env, in), out, 0);
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_decodeOpusSlice(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray in, jint off, jint len, jobject out) {
    if (in == NULL) return OPUS_BAD_ARG;
    return decode(env, ptr, in, off, len, out, 0);
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_decodeMissingFrame(JNIEnv *env, jobject self, jlong ptr,
        jobject out) {
    return decode(env, ptr, NULL, 0, 0, out, 0);
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_decodeOpusFecSlice(JNIEnv *env, jobject self, jlong ptr,
        jbyteArray in, jint off, jint len, jobject out) {
    if (in == NULL) return OPUS_BAD_ARG;
    return decode(env, ptr, in, off, len, out, 1);
}

/*
 * A SILK or hybrid packet carries LBRR (in-band FEC) when the LBRR flag of its first frame is set:
 * the first byte holds one VAD bit per 20 ms SILK frame, then the LBRR bit (RFC 6716, 4.2.3-4.2.4).
 */
JNIEXPORT jboolean JNICALL Java_com_evvoro_app_NativeOpus_packetHasLbrrSlice(JNIEnv *env, jobject self,
        jbyteArray in, jint off, jint len) {
    unsigned char buf[1500];
    const unsigned char *frames[48];
    opus_int16 sizes[48];
    unsigned char toc;
    int silkFrames, count, lbrr;
    if (in == NULL || off < 0 || len < 1 || len > (jint) sizeof(buf)
            || off + len > (*env)->GetArrayLength(env, in)) return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, in, off, len, (jbyte *) buf);
    toc = buf[0];
    if ((toc >> 3) >= 16) return JNI_FALSE; /* CELT only */
    silkFrames = opus_packet_get_samples_per_frame(buf, SAMPLE_RATE) / FRAME_SAMPLES;
    if (silkFrames < 1) silkFrames = 1;
    count = opus_packet_parse(buf, len, NULL, frames, sizes, NULL);
    if (count <= 0 || sizes[0] < 1) return JNI_FALSE;
    lbrr = (frames[0][0] >> (7 - silkFrames)) & 1;
    if (opus_packet_get_nb_channels(buf) == 2) lbrr |= (frames[0][0] >> (6 - 2 * silkFrames)) & 1;
    return lbrr ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_evvoro_app_NativeOpus_setDecoderParam(JNIEnv *env, jobject self, jlong ptr,
        jint param, jint value) {
    if (ptr == 0) return OPUS_BAD_ARG;
    return opus_decoder_ctl((OpusDecoder *) (intptr_t) ptr, param, (opus_int32) value);
}

JNIEXPORT void JNICALL Java_com_evvoro_app_NativeOpus_destroyDecoder(JNIEnv *env, jobject self, jlong ptr) {
    if (ptr != 0) opus_decoder_destroy((OpusDecoder *) (intptr_t) ptr);
}
