/*
 * Converts H.264 codec-specific data and access units between NAL framings and inspects their NAL
 * unit types. normalizeCsdToAnnexB tries these framings in order and returns null when none fits:
 * Annex-B input, rewritten to four-byte start codes; an avcC configuration record; then 4-byte and
 * 2-byte length-prefixed NAL lists. The Annex-B checks walk start codes and read the low five bits
 * of the byte after each one as the NAL type. sniffH264Format uses similar scans to label a buffer
 * Annex-B, AVCC or unknown. All methods are static and keep no state between calls.
 */
package com.evvoro.app;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Helpers for H.264 codec-specific data and NAL unit framing.
 */
public final class CsdUtil {

    private CsdUtil() {}

    /**
     * Four-byte Annex-B start code written before every NAL in converted output, so all produced
     * data uses a single start-code length.
     */
    private static final byte[] START4 = new byte[]{0, 0, 0, 1};

    /**
     * Joins three non-null arrays in order; for example, lengths 4, 10 and 6 give a 20-byte
     * result. If the summed length overflows int, addExact throws and the third array is returned
     * on its own instead of a combined copy.
     */
    public static byte[] concat(byte[] a, byte[] b, byte[] c) {
        int n;
        try {
            n = Math.addExact(Math.addExact(a.length, b.length), c.length);
        } catch (ArithmeticException e) {
            return c;
        }
        byte[] r = new byte[n];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        System.arraycopy(c, 0, r, a.length + b.length, c.length);
        return r;
    }

    // Only the first bytes of the buffer are scanned for a start code.
    private static boolean containsAnnexBStartCode(byte[] p) {
        // limit is the last index that still has three bytes after it, capped at 64, so at most 65
        // positions are checked. Inputs shorter than 3 bytes give a negative limit and return
        // false.
        int limit = Math.min(p.length - 3, 64);
        if (limit < 0) {
            return false;
        }
        for (int i = 0; i <= limit; i++) {
            if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
                return true;
            }
            // The 00 00 00 01 form is tested only when a fourth byte exists; its trailing 00 00 01
            // would also match the three-byte test one position later.
            if (i + 3 < p.length && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns [startCode(4) + NAL] or null. {@code nalType} 7=SPS, 8=PPS.
     */
    public static byte[] extractFirstH264NalOfType(byte[] codecData, int nalType) {
        // Each NAL runs from just after its start code up to the next start code or the buffer
        // end, and its type is the low five bits of its first byte; for example, header 0x67 gives
        // 7. Buffers under 5 bytes, or a start code at the very end, give null.
        if (codecData == null || codecData.length < 5) {
            return null;
        }
        int pos = findStartCode(codecData, 0);
        while (pos >= 0) {
            int scLen = startCodeLengthAt(codecData, pos);
            if (scLen == 0) {
                return null;
            }
            int nalStart = pos + scLen;
            if (nalStart >= codecData.length) {
                return null;
            }
            // nextStart doubles as the next loop position, so the loop stops after the last NAL
            // when it is -1.
            int nextStart = findStartCode(codecData, nalStart);
            int nalEnd = nextStart >= 0 ? nextStart : codecData.length;
            // An empty NAL between two adjacent start codes is skipped rather than matched.
            if (nalEnd > nalStart && (codecData[nalStart] & 0x1F) == nalType) {
                int nalLen = nalEnd - nalStart;
                byte[] out = new byte[4 + nalLen];
                System.arraycopy(START4, 0, out, 0, 4);
                System.arraycopy(codecData, nalStart, out, 4, nalLen);
                return out;
            }
            pos = nextStart;
        }
        return null;
    }

    /**
     * Returns the index of the first 00 00 01 or 00 00 00 01 at or after from, or -1 if there is
     * none; a negative from is treated as 0. For 00 00 00 01 the index of its first zero is
     * returned, because the scan reaches that position first.
     */
    private static int findStartCode(byte[] p, int from) {
        int max = p.length;
        for (int i = Math.max(0, from); i + 2 < max; i++) {
            if (p[i] == 0 && p[i + 1] == 0
                    && (i + 3 < max && p[i + 2] == 0 && p[i + 3] == 1 || p[i + 2] == 1)) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] firstNonNull(byte[] a, byte[] b) {
        return a != null ? a : b;
    }

    /**
     * duplicate() gives the copy its own position, so get() does not move the position of the
     * buffer held by the format. A missing key, an empty buffer and any thrown error all return
     * null.
     */
    public static byte[] getCsdBytes(MediaFormat format, String key) {
        try {
            ByteBuffer buf = format.getByteBuffer(key);
            if (buf == null) {
                return null;
            }
            buf = buf.duplicate();
            if (!buf.hasRemaining()) {
                return null;
            }
            byte[] out = new byte[buf.remaining()];
            buf.get(out);
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tests every position for a start code and checks the NAL type right after it. After a match,
     * i moves past the whole start code (scLen - 1 here plus the i++ below), so the zeros of a
     * four-byte code are not read again as a three-byte one.
     */
    public static boolean hasAnnexBNalType(byte[] p, int target) {
        if (p == null || p.length < 5) {
            return false;
        }
        int n = p.length;
        for (int i = 0; i + 2 < n; ) {
            int scLen = 0;
            if (i + 3 < n && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1) {
                scLen = 4;
            } else if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
                scLen = 3;
            }
            if (scLen != 0) {
                int ns = i + scLen;
                if (ns < n && (p[ns] & 0x1F) == target) {
                    return true;
                }
                i += scLen - 1;
            }
            i++;
        }
        return false;
    }

    public static boolean hasSps(byte[] p) {
        return hasAnnexBNalType(p, 7);
    }

    public static boolean hasPps(byte[] p) {
        return hasAnnexBNalType(p, 8);
    }

    public static boolean hasIdr(byte[] p) {
        return hasAnnexBNalType(p, 5);
    }

    public static boolean hasVcl(byte[] p) {
        // Types 1 (non-IDR slice) and 5 (IDR slice) are the coded-picture NAL types; this may scan
        // the buffer twice.
        return hasAnnexBNalType(p, 1) || hasAnnexBNalType(p, 5);
    }

    /** True once SPS+PPS have been seen and an IDR NAL follows them in Annex-B. */
    public static boolean keyframeHasSpsPpsBeforeIdr(byte[] p) {
        // Visits NALs in order and returns at the first IDR (type 5). The result is true only if
        // an SPS (7) and a PPS (8) appeared before it, in either order. No IDR, or a start code at
        // the buffer end, gives false.
        if (p == null || p.length < 5) {
            return false;
        }
        boolean sps = false;
        boolean pps = false;
        int pos = findStartCode(p, 0);
        while (pos >= 0) {
            int scLen = startCodeLengthAt(p, pos);
            if (scLen == 0) {
                return false;
            }
            int nalStart = pos + scLen;
            if (nalStart >= p.length) {
                return false;
            }
            int nt = p[nalStart] & 0x1F;
            if (nt == 7) {
                sps = true;
            } else if (nt == 8) {
                pps = true;
            } else if (nt == 5) {
                return sps && pps;
            }
            // Searching from one past the NAL header keeps the loop from finding the current start
            // code again.
            pos = findStartCode(p, nalStart + 1);
        }
        return false;
    }

    /**
     * Returns 3 for 00 00 01 starting exactly at pos, 4 for 00 00 00 01, and 0 when neither fits
     * or fewer than three bytes remain.
     */
    private static int startCodeLengthAt(byte[] p, int pos) {
        int max = p.length;
        if (pos + 2 >= max) {
            return 0;
        }
        if (p[pos] == 0 && p[pos + 1] == 0) {
            if (p[pos + 2] == 1) {
                return 3;
            }
            if (pos + 3 < max && p[pos + 2] == 0 && p[pos + 3] == 1) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Accepts only 1-, 2- or 4-byte big-endian lengths. The first length must fit the buffer and
     * the first NAL type must be 1..23, then every unit must chain to end exactly at the buffer
     * end. Example with lenSize 2: 00 03 67 xx xx gives length 3 and type 7, and the walk lands on
     * 5, the buffer length, so the result is true.
     */
    private static boolean looksLikeLengthPrefixed(byte[] p, int lenSize) {
        if (p == null || lenSize != 4 && lenSize != 2 && lenSize != 1) {
            return false;
        }
        if (p.length < lenSize + 2) {
            return false;
        }
        int n = 0;
        for (int i = 0; i < lenSize; i++) {
            n = (n << 8) | (p[i] & 0xFF);
        }
        if (n <= 0 || n > p.length - lenSize) {
            return false;
        }
        int t = p[lenSize] & 0x1F;
        if (t < 1 || t > 23) {
            return false;
        }
        // A trailing fragment shorter than lenSize leaves the loop and returns false.
        int pos = 0;
        while (pos + lenSize <= p.length) {
            int len = 0;
            for (int i = 0; i < lenSize; i++) {
                len = (len << 8) | (p[pos + i] & 0xFF);
            }
            if (len <= 0 || len > p.length - pos - lenSize) {
                return false;
            }
            pos += lenSize + len;
            if (pos > p.length) {
                return false;
            }
            if (pos == p.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites every Annex-B start code as 00000001.
     */
    private static byte[] normalizeAnnexBStartCodesTo4(byte[] p) {
        // Two passes. The first sizes the output, counting 4 bytes for a start code of either
        // length and 1 for any other byte. The second copies using identical matching, so out is
        // filled exactly. For example, 00 00 01 67 becomes 00 00 00 01 67, one byte longer; an
        // empty array is returned as is.
        int n = p.length;
        if (n == 0) {
            return p;
        }
        int outSize = 0;
        int i = 0;
        while (i < n) {
            if (i + 3 < n && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1) {
                outSize += 4;
                i += 4;
            } else if (i + 2 < n && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
                outSize += 4;
                i += 3;
            } else {
                outSize += 1;
                i++;
            }
        }
        byte[] out = new byte[outSize];
        i = 0;
        int o = 0;
        while (i < n) {
            if (i + 3 < n && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1) {
                out[o++] = 0;
                out[o++] = 0;
                out[o++] = 0;
                out[o++] = 1;
                i += 4;
            } else if (i + 2 < n && p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
                out[o++] = 0;
                out[o++] = 0;
                out[o++] = 0;
                out[o++] = 1;
                i += 3;
            } else {
                out[o++] = p[i];
                i++;
            }
        }
        return out;
    }

    /**
     * Returns Annex-B CSD bytes (with {@code 00000001} headers) or null if unsupported.
     */
    public static byte[] normalizeCsdToAnnexB(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return null;
        }
        // A start code among the first bytes marks the data as Annex-B; the other framings are
        // tried only when none is found.
        if (containsAnnexBStartCode(raw)) {
            return normalizeAnnexBStartCodesTo4(raw);
        }
        // An avcC record is tried next, then 4-byte and 2-byte length prefixes; 1-byte prefixes
        // are never attempted here.
        byte[] fromAvcc = tryParseAvccToAnnexB(raw);
        if (fromAvcc != null) {
            return fromAvcc;
        }
        byte[] three = tryLengthPrefixedToAnnexB(raw, 4);
        if (three != null) {
            return three;
        }
        three = tryLengthPrefixedToAnnexB(raw, 2);
        if (three != null) {
            return three;
        }
        return null;
    }

    /**
     * Reads an unsigned big-endian value of the given width. With 4 bytes, a first byte of 0x80 or
     * more yields a negative int, which callers reject through their len <= 0 checks.
     */
    private static int readBigEndian(byte[] p, int pos, int bytes) {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (p[pos + i] & 0xFF);
        }
        return v;
    }

    /**
     * Any 00 00 01 followed by at least one more byte means ANNEXB (a four-byte code contains that
     * pattern). Otherwise a first byte of 1 with at least 7 bytes counts as an avcC record, and a
     * clean 4- or 2-byte length-prefixed walk also counts as AVCC. Anything else, including inputs
     * under 4 bytes, is UNKNOWN.
     */
    public static CallActivityDeep.NalFormat sniffH264Format(byte[] p) {
        if (p == null || p.length < 4) {
            return CallActivityDeep.NalFormat.UNKNOWN;
        }
        for (int i = 0; i + 3 < p.length; i++) {
            if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
                return CallActivityDeep.NalFormat.ANNEXB;
            }
            if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 0 && p[i + 3] == 1) {
                return CallActivityDeep.NalFormat.ANNEXB;
            }
        }
        if (p.length >= 7 && (p[0] & 0xFF) == 1) {
            return CallActivityDeep.NalFormat.AVCC;
        }
        if (looksLikeLengthPrefixed(p, 4)) {
            return CallActivityDeep.NalFormat.AVCC;
        }
        if (looksLikeLengthPrefixed(p, 2)) {
            return CallActivityDeep.NalFormat.AVCC;
        }
        return CallActivityDeep.NalFormat.UNKNOWN;
    }

    /**
     * Two passes. The first checks that positive lengths chain to end exactly at p.length and sums
     * 4 + len per NAL. The second writes START4 before each payload. Example with lenSize 4: 00 00
     * 00 05 plus 5 bytes is one NAL and a 9-byte output. Leftover bytes shorter than lenSize make
     * pos differ from p.length, which returns null.
     */
    private static byte[] tryLengthPrefixedToAnnexB(byte[] p, int lenSize) {
        if (lenSize != 4 && lenSize != 2 && lenSize != 1) {
            return null;
        }
        if (p.length < lenSize + 1) {
            return null;
        }
        int pos = 0;
        int count = 0;
        int outSize = 0;
        try {
            while (pos + lenSize <= p.length) {
                int len = readBigEndian(p, pos, lenSize);
                pos += lenSize;
                if (len <= 0 || pos + len > p.length) {
                    return null;
                }
                pos += len;
                outSize += 4 + len;
                count++;
            }
            if (count == 0 || pos != p.length) {
                return null;
            }
            pos = 0;
            byte[] out = new byte[outSize];
            int o = 0;
            while (pos + lenSize <= p.length) {
                int len = readBigEndian(p, pos, lenSize);
                pos += lenSize;
                System.arraycopy(START4, 0, out, o, 4);
                o += 4;
                System.arraycopy(p, pos, out, o, len);
                o += len;
                pos += len;
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Byte 0 must be 1, and the low five bits of byte 5 give the SPS count. Each SPS has a 2-byte
     * length, then one byte gives the PPS count, followed by PPS entries with 2-byte lengths. The
     * first pass checks bounds and sizes the output; the second copies every SPS and then every
     * PPS behind START4. For example, one 10-byte SPS and one 4-byte PPS give (4+10)+(4+4)=22
     * bytes. A zero count returns null, and bytes after the last PPS are ignored.
     */
    private static byte[] tryParseAvccToAnnexB(byte[] avcc) {
        try {
            if (avcc.length < 7) {
                return null;
            }
            if ((avcc[0] & 0xFF) != 1) {
                return null;
            }
            int pos = 5;
            int numSps = avcc[pos] & 0x1F;
            pos++;
            if (numSps <= 0) {
                return null;
            }
            int outSize = 0;
            int tmp = pos;
            for (int i = 0; i < numSps; i++) {
                if (tmp + 2 > avcc.length) {
                    return null;
                }
                int len = ((avcc[tmp] & 0xFF) << 8) | (avcc[tmp + 1] & 0xFF);
                tmp += 2;
                if (len <= 0 || tmp + len > avcc.length) {
                    return null;
                }
                tmp += len;
                outSize += 4 + len;
            }
            if (tmp + 1 > avcc.length) {
                return null;
            }
            int numPps = avcc[tmp] & 0xFF;
            tmp++;
            if (numPps <= 0) {
                return null;
            }
            for (int i = 0; i < numPps; i++) {
                if (tmp + 2 > avcc.length) {
                    return null;
                }
                int len = ((avcc[tmp] & 0xFF) << 8) | (avcc[tmp + 1] & 0xFF);
                tmp += 2;
                if (len <= 0 || tmp + len > avcc.length) {
                    return null;
                }
                tmp += len;
                outSize += 4 + len;
            }
            byte[] out = new byte[outSize];
            tmp = pos;
            int o = 0;
            for (int i = 0; i < numSps; i++) {
                int len = ((avcc[tmp] & 0xFF) << 8) | (avcc[tmp + 1] & 0xFF);
                tmp += 2;
                if (tmp + len > avcc.length) {
                    return null;
                }
                System.arraycopy(START4, 0, out, o, 4);
                o += 4;
                System.arraycopy(avcc, tmp, out, o, len);
                o += len;
                tmp += len;
            }
            if (tmp + 1 > avcc.length) {
                return null;
            }
            // Skips the PPS count byte already read in the first pass.
            tmp++;
            for (int i = 0; i < numPps; i++) {
                if (tmp + 2 > avcc.length) {
                    return null;
                }
                int len = ((avcc[tmp] & 0xFF) << 8) | (avcc[tmp + 1] & 0xFF);
                tmp += 2;
                if (tmp + len > avcc.length) {
                    return null;
                }
                System.arraycopy(START4, 0, out, o, 4);
                o += 4;
                System.arraycopy(avcc, tmp, out, o, len);
                o += len;
                tmp += len;
            }
            return out;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
