/*
 * Normalizes chat text and checks whether it may be sent. Text is NFKC-normalized and trimmed,
 * then rejected if it is empty, longer than 500 code points or 2000 UTF-8 bytes, contains any
 * digit, or contains a control or surrogate character other than newline and tab.
 */
package com.evvoro.app;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

public final class ChatTextValidator {
    public static final int MAX_CHARACTERS = 500;
    public static final int MAX_UTF8_BYTES = 2_000;

    private ChatTextValidator() {
    }

    /**
     * NFKC folds compatibility forms, so fullwidth "１２" becomes "12" and is then caught by the
     * digit check.
     */
    public static String normalize(CharSequence text) {
        if (text == null) return "";
        return Normalizer.normalize(text.toString(), Normalizer.Form.NFKC).trim();
    }

    /**
     * All limits apply to the normalized text, not the raw input.
     */
    public static boolean isValidMessage(CharSequence rawText) {
        String text = normalize(rawText);
        if (text.isEmpty()
                || text.codePointCount(0, text.length()) > MAX_CHARACTERS
                || text.getBytes(StandardCharsets.UTF_8).length > MAX_UTF8_BYTES
                || containsDigit(text)
                || containsUnsafeControl(text)) {
            return false;
        }
        return true;
    }

    /**
     * Scans by code point. Character.isDigit matches decimal digits from any script, not only 0-9.
     */
    public static boolean containsDigit(CharSequence text) {
        if (text == null) return false;
        for (int i = 0; i < text.length();) {
            int codePoint = Character.codePointAt(text, i);
            if (Character.isDigit(codePoint)) return true;
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean containsUnsafeControl(CharSequence text) {
        for (int i = 0; i < text.length();) {
            int codePoint = Character.codePointAt(text, i);
            int type = Character.getType(codePoint);
            // codePointAt joins valid surrogate pairs, so SURROGATE matches only unpaired halves.
            // A carriage return is rejected as a control character.
            boolean control = type == Character.CONTROL
                    || type == Character.SURROGATE;
            if (control && codePoint != '\n' && codePoint != '\t') return true;
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
