package com.evvoro.app;

import java.util.Locale;

/** The "video" preference: "1" allows video calls, "0" refuses them. */
final class ProfileVideoPreference {
    private ProfileVideoPreference() {
    }

    /**
     * "1", "true" and "yes" give "1"; "0", "false" and "no" give "0", in any case and after
     * trimming. Anything else, null included, gives "", which callers treat as unknown.
     */
    public static String normalize(String value) {
        String v = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        switch (v) {
            case "1": case "true": case "yes": return "1";
            case "0": case "false": case "no": return "0";
            default: return "";
        }
    }

    /**
     * A stored value that normalizes wins; null means nothing was stored. Then the screen's initial
     * value, and "0" when neither is usable.
     */
    public static String resolveInitial(String storedValue, String initialValue) {
        String stored = normalize(storedValue);
        if (!stored.isEmpty()) return stored;
        String initial = normalize(initialValue);
        return initial.isEmpty() ? "0" : initial;
    }
}
