/*
 * Pure decision helpers for a Bluetooth call-audio toggle shown in the call UI. A toggle starts a
 * wait with waitingFor(target). Polls then feed shouldSettle, which latches only when the observed
 * route has matched the target for enough polls and enough time, and settledFor gives the final
 * phase. reconcileSettledState updates idle phases from the live route and leaves waiting and
 * FAILED phases to that flow, while toneFor maps any phase to a colour.
 */
package com.evvoro.app;

final class CallBluetoothUiPolicy {

    public enum Phase {
        INACTIVE,
        WAITING_ON,
        ACTIVE,
        WAITING_OFF,
        FAILED
    }

    public enum Tone {
        WHITE,
        SAGE,
        DANGER
    }

    private CallBluetoothUiPolicy() {
    }

    public static Phase waitingFor(final boolean target) {
        return target ? Phase.WAITING_ON : Phase.WAITING_OFF;
    }

    public static boolean isWaiting(final Phase phase) {
        return phase == Phase.WAITING_ON || phase == Phase.WAITING_OFF;
    }

    public static boolean targetRouteActive(final Phase phase) {
        return phase == Phase.WAITING_ON;
    }

    public static Phase settledFor(final boolean routeActive) {
        return routeActive ? Phase.ACTIVE : Phase.INACTIVE;
    }

    public static Tone toneFor(final Phase phase) {
        if (phase == Phase.FAILED) {
            return Tone.DANGER;
        }
        // ACTIVE and WAITING_OFF share SAGE, while INACTIVE and WAITING_ON stay WHITE until the
        // wait settles.
        return phase == Phase.ACTIVE || phase == Phase.WAITING_OFF
                ? Tone.SAGE : Tone.WHITE;
    }

    public static Phase reconcileSettledState(final Phase currentPhase,
                                              final boolean routeActive,
                                              final boolean intentActive) {
        if (currentPhase == Phase.FAILED || isWaiting(currentPhase)) {
            return currentPhase;
        }
        if (routeActive) {
            return Phase.ACTIVE;
        }
        return intentActive ? Phase.WAITING_ON : Phase.INACTIVE;
    }

    public static boolean routeMatchesTarget(final Phase phase,
                                             final boolean routeActive) {
        // WAITING_ON matches a live route and WAITING_OFF matches an absent one; a non-waiting
        // phase never matches.
        return isWaiting(phase) && routeActive == targetRouteActive(phase);
    }

    public static boolean shouldSettle(final Phase phase,
                                       final boolean routeActive,
                                       final int routeChangeSeenInAttempt,
                                       final int minPollsBeforeLatch,
                                       final long elapsedMs,
                                       final long minElapsedMs) {
        // Example: with minPollsBeforeLatch 2 and minElapsedMs 500, a match seen on only one poll
        // at 800 ms still returns false.
        return routeMatchesTarget(phase, routeActive)
                && routeChangeSeenInAttempt >= minPollsBeforeLatch
                && elapsedMs >= minElapsedMs;
    }
}
