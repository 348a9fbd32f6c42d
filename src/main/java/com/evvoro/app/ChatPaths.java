/*
 * Static helpers for user ids and thread keys. They trim and validate ids, build one thread id for
 * a pair of users whatever the argument order, and derive a notification id from a thread id.
 */
package com.evvoro.app;

public final class ChatPaths {
    public static final String DATABASE_URL = "";
    public static final int PAGE_SIZE = 50;

    private ChatPaths() { }

    public static String normalizeUserId(String userId) {
        return userId == null ? "" : userId.trim();
    }

    /**
     * An id is usable when it is non-empty after trimming and made only of digit characters. For
     * example, " 42 " passes, while "4a2" and null fail.
     */
    public static boolean isUsableUserId(String userId) {
        String normalized = normalizeUserId(userId);
        if (normalized.isEmpty()) {
            return false;
        }
        for (int i = 0; i < normalized.length(); i++) {
            if (!Character.isDigit(normalized.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or blank thread id gives 0. Otherwise the result is the hashCode of the untrimmed
     * string.
     */
    public static int notificationId(String threadId) {
        return threadId == null || threadId.trim().isEmpty() ? 0 : threadId.hashCode();
    }

    /**
     * Numeric ordering puts the smaller id first. ("12","3") and ("3","12") both give "3-12",
     * where plain string ordering would give "12-3".
     */
    public static String threadId(String firstUserId, String secondUserId) {
        String first = normalizeUserId(firstUserId);
        String second = normalizeUserId(secondUserId);
        return compareUserIds(first, second) <= 0
            ? first + "-" + second
            : second + "-" + first;
    }

    /**
     * Falls back to string order when either side does not parse as a long, such as an empty id or
     * one beyond the Long range.
     */
    private static int compareUserIds(String left, String right) {
        Long leftNumber = parseLong(left);
        Long rightNumber = parseLong(right);
        if (leftNumber != null && rightNumber != null) {
            return Long.compare(leftNumber, rightNumber);
        }
        return left.compareTo(right);
    }

    private static Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
