/*
 * Skips or decodes bit fields from a ParsableBitArray, and each method moves the reader's one
 * shared position forward in place, so each call starts where the previous one stopped.
 * skipSubblockCodes first reads a 2-bit mode, then uses readCodeWithEscape to learn how many
 * entries follow, and skips them by the rules of that mode. Callers must place the reader at the
 * start of the field group first.
 */
package app.codec;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ParsableBitArray;
import com.google.common.math.IntMath;

public abstract class BitReaderUtil {
    public static void skipSubblockCodes(ParsableBitArray reader) {
        // Mode 0 is a fixed 6-bit payload and nothing more; every other mode reads an entry count
        // first.
        int mode = reader.readBits(2);
        if (mode == 0) {
            reader.skipBits(6);
            return;
        }
        // The coded count is one less than the real one, so a coded 0 means one entry; if too few
        // bits remain, the helper returns -1 and count becomes 0, so no entries are skipped.
        int count = readCodeWithEscape(reader, 5, 8, 16) + 1;
        if (mode == 1) {
            reader.skipBits(count * 7);
            return;
        }
        // Mode 3 consumes the count and nothing after it.
        if (mode == 2) {
            boolean flag = reader.readBit();
            int multiplier = flag ? 1 : 5;
            int firstWidth = flag ? 7 : 5;
            int secondWidth = flag ? 8 : 6;
            for (int index = 0; index < count; index++) {
                int value;
                if (reader.readBit()) {
                    reader.skipBits(7);
                    value = 0;
                } else {
                    // The && short-circuits, so the firstWidth-bit field is read only when the
                    // 2-bit prefix is 3, and the extra bit is skipped only when that field times
                    // multiplier is nonzero.
                    if (reader.readBits(2) == 3 && reader.readBits(firstWidth) * multiplier != 0) {
                        reader.skipBit();
                    }
                    value = reader.readBits(secondWidth) * multiplier;
                    if (value != 0 && value != 180) {
                        reader.skipBit();
                    }
                    reader.skipBit();
                }
                // The extra increment uses up one more slot of count, so fewer entries are read
                // from the stream.
                if (value != 0 && value != 180 && reader.readBit()) {
                    index++;
                }
            }
        }
    }

    // Reads a value whose wider follow-up fields are only present when the narrower field is saturated.
    public static int readCodeWithEscape(ParsableBitArray reader, int firstBits, int secondBits, int thirdBits) {
        Assertions.checkArgument(Math.max(Math.max(firstBits, secondBits), thirdBits) <= 31);
        int firstMax = (1 << firstBits) - 1;
        int secondMax = (1 << secondBits) - 1;
        // Throws ArithmeticException when the largest possible result, firstMax + secondMax +
        // 2^thirdBits, would overflow an int.
        IntMath.checkedAdd(IntMath.checkedAdd(firstMax, secondMax), 1 << thirdBits);
        // Each stage returns -1 rather than reading past the end, and the reader stays after any
        // bits already consumed.
        if (reader.bitsLeft() < firstBits) {
            return -1;
        }
        // With widths 5, 8, 16: reading 12 returns 12; reading 31 then 10 returns 41; reading 31,
        // 255, then 7 returns 31 + 255 + 7 = 293.
        int value = reader.readBits(firstBits);
        if (value == firstMax) {
            if (reader.bitsLeft() < secondBits) {
                return -1;
            }
            int second = reader.readBits(secondBits);
            value += second;
            if (second == secondMax) {
                if (reader.bitsLeft() < thirdBits) {
                    return -1;
                }
                return reader.readBits(thirdBits) + value;
            }
        }
        return value;
    }

    public static void skipCommonFlags(ParsableBitArray reader) {
        reader.skipBits(3);
        reader.skipBits(8);
        // Both flags are read before either optional field, so the stream order is flag, flag,
        // then the 5-bit field, then the 6-bit field.
        boolean first = reader.readBit();
        boolean second = reader.readBit();
        if (first) {
            reader.skipBits(5);
        }
        if (second) {
            reader.skipBits(6);
        }
    }
}
