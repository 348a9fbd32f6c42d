/*
 * Fixed limits for a device lookup: an 8-second request timeout, a 3-second retry delay and at
 * most two attempts.
 */
package com.evvoro.app;

final class DeviceLookupRetryPolicy {

    static final int REQUEST_TIMEOUT_MS = 8000;
    static final long RETRY_DELAY_MS = 3000L;
    static final int MAX_LOOKUP_ATTEMPTS = 2;

    private DeviceLookupRetryPolicy() {
    }

    /**
     * With a limit of two, only one completed attempt allows a retry; zero attempts never does.
     */
    public static boolean shouldRetryAfterFailure(int completedAttempts) {
        return completedAttempts > 0 && completedAttempts < MAX_LOOKUP_ATTEMPTS;
    }

    public static boolean shouldOpenSignupAfterFailure(int completedAttempts) {
        return completedAttempts >= MAX_LOOKUP_ATTEMPTS;
    }
}
