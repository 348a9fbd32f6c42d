/*
 * Defers a call to one of the CallActivityDeep static helpers and passes the stored activity and
 * string through unchanged. The kind set at construction picks the helper when run() fires, so one
 * class serves every string-argument step. All fields are final, so each time a task is run it
 * calls the same helper with the same values.
 */
package com.evvoro.app;

/**
 * Runnable holding a {@code (CallActivityDeep deep, String arg)} pair; routes to
 * the matching CallActivityDeep static helper via {@code switch (kind)}.
 */
public final class CallActivityDeepStringTask implements Runnable {

    static final int KIND = 0;
    static final int KIND_MAYBE_ENSURE_PREVIEW_DECODER_RUNNING = 1;
    static final int KIND_END_CALL_FROM_AUDIO_FATAL = 2;
    static final int KIND_HANDLE_TEXT_EVENT = 3;
    static final int KIND_REFRESH_EARPIECE_PROXIMITY_GUARD = 4;
    static final int KIND_END_CALL_FROM_AUDIO_FATAL_AGAIN = 5;
    static final int KIND_HANDLE_TEXT_UPDATE = 6;
    static final int KIND_HANDLE_TEXT_SIGNAL = 7;
    static final int KIND_HANDLE_TEXT_RESULT = 8;
    static final int KIND_DISPATCH_FEED_DATA = 9;

    /**
     * Fixed at construction; a value beyond the named constants is not rejected and falls to the
     * default branch.
     */
    public final int kind;
    public final CallActivityDeep deep;
    public final String text;

    public CallActivityDeepStringTask(int kind, CallActivityDeep deep, String text) {
        this.kind = kind;
        this.deep = deep;
        this.text = text;
    }

    @Override
    public void run() {
        // Kinds 0 to 9 each map to one helper, and each return stops fall-through into the next
        // case.
        switch (kind) {
            case KIND:
                CallActivityDeep.dispatchCallEnd(deep, text);
                return;

            case KIND_MAYBE_ENSURE_PREVIEW_DECODER_RUNNING:
                CallActivityDeep.invokeMaybeEnsurePreviewDecoderRunning(deep, text);
                return;
            case KIND_END_CALL_FROM_AUDIO_FATAL:
                CallActivityDeep.invokeEndCallFromAudioFatal(deep, text);
                return;
            case KIND_HANDLE_TEXT_EVENT:
                CallActivityDeep.handleTextEvent(deep, text);
                return;
            case KIND_REFRESH_EARPIECE_PROXIMITY_GUARD:
                CallActivityDeep.invokeRefreshEarpieceProximityGuard(deep, text);
                return;
            case KIND_END_CALL_FROM_AUDIO_FATAL_AGAIN:
                CallActivityDeep.invokeEndCallFromAudioFatalAgain(deep, text);
                return;
            case KIND_HANDLE_TEXT_UPDATE:
                CallActivityDeep.handleTextUpdate(deep, text);
                return;
            case KIND_HANDLE_TEXT_SIGNAL:
                CallActivityDeep.handleTextSignal(deep, text);
                return;
            case KIND_HANDLE_TEXT_RESULT:
                CallActivityDeep.handleTextResult(deep, text);
                return;
            case KIND_DISPATCH_FEED_DATA:
                CallActivityDeep.dispatchFeedDataToMediaCodecPreview(deep, text);
                return;
            // Any kind outside 0 to 9, for example 10 or -1, ends here and runs
            // invokeScheduleRatingDeep, so an unknown kind still triggers a call instead of being
            // ignored.
            default:
                CallActivityDeep.invokeScheduleRatingDeep(deep, text);
        }
    }
}
