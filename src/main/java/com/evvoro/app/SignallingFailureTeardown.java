package com.evvoro.app;

/**
 * The signalling socket listener of SignallingClient, for the work
 * it hands to another thread.
 */
final class SignallingFailureTeardown {
    private SignallingFailureTeardown() {
    }

    /**
     * The full teardown after too many consecutive socket failures, run on its own thread. The
     * in-progress flag is cleared however it ends, so a later failure run can tear down again.
     */
    static void runDeferred() {
        try {
            MyApplication.teardownEverything("FROM ONFAILURE");
        } catch (Exception e) {
        } finally {
            MyApplication.teardownInProgress.set(false);
        }
    }
}
