/*
 * Turns raw strings into display text and binds it to TextViews. normalize collapses runs of
 * whitespace and control characters, caps the length with a "..." suffix, and falls back when the
 * input is null or blank. Each bind method first sets the view's line limit, end ellipsis, and
 * simple line breaking without hyphenation, then sets the text. bindDisplayName normalizes, passes
 * the result through KarmaNameTransliterator.forDisplay, then binds it single-line, which
 * normalizes the transliterated text again.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * RecyclerView-local value binder.
 */
final class RecyclerText {

    /**
     * Static helpers only; no instances.
     */
    private RecyclerText() {
    }

    public static void bindDisplayName(@Nullable TextView view,
                                       @Nullable String rawValue,
                                       int maxChars,
                                       @NonNull String fallback) {
        if (view == null) return;
        String safeValue = normalize(rawValue, maxChars, fallback);
        // Normalizing again inside bindSingleLine caps the transliterated output at maxChars too.
        bindSingleLine(view, KarmaNameTransliterator.forDisplay(view.getContext(), safeValue),
                maxChars, fallback);
    }

    public static void bindLines(@Nullable TextView view,
                                 @Nullable String rawValue,
                                 int maxChars,
                                 int maxLines,
                                 @NonNull String fallback) {
        if (view == null) return;
        // A maxLines below 1 is raised to 1.
        prepare(view, Math.max(1, maxLines));
        view.setText(normalize(rawValue, maxChars, fallback));
    }

    public static void bindSingleLine(@Nullable TextView view,
                                      @Nullable String rawValue,
                                      int maxChars,
                                      @NonNull String fallback) {
        if (view == null) return;
        prepare(view, 1);
        view.setText(normalize(rawValue, maxChars, fallback));
    }

    /**
     * Collapses whitespace and control characters into single spaces and cuts the
     * result to maxChars, ending with "..." when input was left over.
     */
    @NonNull
    public static String normalize(@Nullable String rawValue, int maxChars, @NonNull String fallback) {
        // Null returns the fallback as given, without normalizing it.
        if (rawValue == null) return fallback;
        int safeMaxChars = Math.max(1, maxChars);
        StringBuilder normalized = new StringBuilder(Math.min(rawValue.length(), safeMaxChars + 3));

        int read = 0;
        boolean pendingSpace = false;
        // Stops once maxChars characters are built, so long input is never scanned past the cap.
        while (read < rawValue.length() && normalized.length() < safeMaxChars) {
            char current = rawValue.charAt(read++);
            // Newlines, tabs and other control characters become spaces, so they join the
            // surrounding whitespace run and collapse into one space.
            if (current == '\n' || current == '\r' || current == '\t' || Character.isISOControl(current)) {
                current = ' ';
            }
            if (Character.isWhitespace(current)) {
                if (!pendingSpace) {
                    normalized.append(' ');
                    pendingSpace = true;
                }
            } else {
                normalized.append(current);
                pendingSpace = false;
            }
        }

        // Skips whitespace and control characters left after the cap, so input that only trails
        // off in spaces does not count as cut and gets no "...".
        while (read < rawValue.length()
                && (Character.isWhitespace(rawValue.charAt(read)) || Character.isISOControl(rawValue.charAt(read)))) {
            read++;
        }

        int end = normalized.length();
        while (end > 0 && normalized.charAt(end - 1) == ' ') {
            end--;
        }
        // Input made only of whitespace or control characters returns the fallback.
        if (end == 0) return fallback;
        // Example: "Hello world again" with maxChars 8 builds "Hello wo" with 'r' still unread, so
        // reserve is 5 and the result is "Hello...". With maxChars 1 the reserve stays 1, giving
        // four characters.
        if (read < rawValue.length()) {
            int reserve = Math.max(1, safeMaxChars - 3);
            return normalized.substring(0, Math.min(end, reserve)) + "...";
        }
        return normalized.substring(0, end);
    }

    private static void prepare(@NonNull TextView view, int maxLines) {
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        if (maxLines == 1) {
            view.setSingleLine(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            // Frequency 0 turns hyphenation off.
            view.setHyphenationFrequency(0);
        } else {
            setLegacyBreakStrategy(view);
        }
    }

    /**
     * Before Android Q, raw 0 is passed for both values, which equals the simple break strategy
     * and no hyphenation; the lint check on the raw constant is suppressed.
     */
    @SuppressLint("WrongConstant")
    private static void setLegacyBreakStrategy(@NonNull TextView view) {
        view.setBreakStrategy(0);
        view.setHyphenationFrequency(0);
    }
}
