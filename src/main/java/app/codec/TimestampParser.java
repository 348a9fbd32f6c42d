/*
 * Reads a 33-bit timestamp from a 24-bit header and the bytes after it at a given position; every
 * failed check returns the same sentinel.
 */
package app.codec;

import androidx.media3.common.util.ParsableByteArray;

public abstract class TimestampParser {
    // Yields a 33-bit value, or -9223372036854775807L when none is present.
    public static long parseTimestampFromPayload(ParsableByteArray reader, int position, int expectedId) {
        reader.setPosition(position);
        if (reader.bytesLeft() < 5) {
            return -9223372036854775807L;
        }
        int header = reader.readInt24();
        // A set top bit of the 24-bit header rejects the input.
        if ((8388608 & header) != 0) {
            return -9223372036854775807L;
        }
        // Bits 8 to 20 form a 13-bit id that must equal expectedId.
        if (((header & 2096896) >> 8) != expectedId) {
            return -9223372036854775807L;
        }
        // The && chain short-circuits, so each byte is read only if the checks before it passed.
        if ((header & 32) != 0 && reader.readUnsignedByte() >= 7 && reader.bytesLeft() >= 7 && (reader.readUnsignedByte() & 16) == 16) {
            byte[] timestampBytes = new byte[6];
            reader.readBytes(timestampBytes, 0, 6);
            // Bytes 0 to 3 give the upper 32 bits and the high bit of byte 4 gives the lowest, so
            // bytes 0,0,0,1 with byte 4 at 128 give 2 | 1 = 3.
            return ((timestampBytes[4] & 255L) >> 7) | ((timestampBytes[0] & 255L) << 25) | ((timestampBytes[1] & 255L) << 17) | ((timestampBytes[2] & 255L) << 9) | ((timestampBytes[3] & 255L) << 1);
        }
        return -9223372036854775807L;
    }
}
