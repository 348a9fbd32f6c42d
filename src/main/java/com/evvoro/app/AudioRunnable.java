/*
 * Wraps one deferred call into CallActivityDeep as a Runnable. The constructor captures the call
 * screen, an AudioManager or Surface, a boolean and a generation number, and run picks the static
 * target by kind. Kind 0 goes to applySpeakerRoute, 1 to onSpeakerRouteApplied, and any other
 * value to onRemoteSurfaceChanged, each receiving the same four captured values.
 */
package com.evvoro.app;

import android.media.AudioManager;
import android.view.Surface;

/** Deferred audio / surface task for CallActivityDeep. */
public final class AudioRunnable implements Runnable {
    public final int kind;
    public final com.evvoro.app.CallActivityDeep call;
    /**
     * Typed as Object so one class can carry either argument type; the cast is done in run, so a
     * kind that does not match this value fails only when the task executes, not at construction.
     */
    public final Object audioManagerOrSurface;
    public final boolean enabled;
    /**
     * Passed through unchanged to every target; this class never compares it.
     */
    public final int generation;

    /**
     * Kind comes last. Kinds 0 and 1 need audioManagerOrSurface to be an AudioManager; any other
     * kind needs a Surface, or run throws ClassCastException.
     */
    public AudioRunnable(com.evvoro.app.CallActivityDeep call, Object audioManagerOrSurface, boolean enabled, int generation, int kind) {
        this.kind=kind;
        this.call  = call;
        this.audioManagerOrSurface  = audioManagerOrSurface;
        this.enabled  = enabled;
        this.generation  = generation;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                CallActivityDeep.applySpeakerRoute(
                    call,
                    (AudioManager) audioManagerOrSurface,
                    enabled,
                    generation
                );
                return;
            case 1:
                CallActivityDeep.onSpeakerRouteApplied(call,(AudioManager) audioManagerOrSurface,enabled,generation);
                return;
            // Every kind other than 0 or 1 lands here, so both 2 and -1 reach
            // onRemoteSurfaceChanged.
            default:
                CallActivityDeep.onRemoteSurfaceChanged(call,(Surface) audioManagerOrSurface,enabled,generation);
                return;
        }
    }
}
