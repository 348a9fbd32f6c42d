/*
 * A null gift counts as pending, a rejected flag of "1" beats delivered or accepted, and either of
 * those flags set to "1" gives accepted.
 */
package com.evvoro.app;

/** Maps a gift's flags to the state shown for it. */
final class GiftUiState {

    public enum State {
        PENDING,
        ACCEPTED,
        REJECTED
    }

    private GiftUiState() {
    }

    public static State resolve(Gift gift) {
        if (gift == null) {
            return State.PENDING;
        }
        if ("1".equals(gift.rejected)) {
            return State.REJECTED;
        }
        if ("1".equals(gift.delivered) || "1".equals(gift.accepted)) {
            return State.ACCEPTED;
        }
        return State.PENDING;
    }
}
