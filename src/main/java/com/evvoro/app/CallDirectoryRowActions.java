/*
 * Static predicates that turn a directory row's status strings into show-or-hide decisions for its
 * controls. A call status of "0" counts as busy: it shows the notification bell and hides both
 * call buttons. A null status is not busy, because the comparisons are made on the literal's side.
 */
package com.evvoro.app;

final class CallDirectoryRowActions {
    private CallDirectoryRowActions() {
    }

    /**
     * Null, empty or whitespace-only queries all count as no active search.
     */
    public static boolean hasActiveSearch(final CharSequence query) {
        return query != null && !query.toString().trim().isEmpty();
    }

    public static boolean isBusy(final String callStatus) {
        return "0".equals(callStatus);
    }

    /**
     * Video also needs a video status other than "0", so a null video status still allows video.
     */
    public static boolean showVideoCall(final String callStatus, final String vcStatus) {
        return !isBusy(callStatus) && !"0".equals(vcStatus);
    }

    public static boolean showAudioCall(final String callStatus) {
        return !isBusy(callStatus);
    }

    public static boolean showNotificationBell(final String callStatus) {
        return isBusy(callStatus);
    }

    public static boolean isSameTarget(
            final String rowSipUri,
            final String currentSipUri,
            final int currentPosition) {
        return rowSipUri != null
                && !rowSipUri.trim().isEmpty()
                && rowSipUri.equals(currentSipUri)
                && rowSipUri.equals(String.valueOf(currentPosition));
    }

    /**
     * The tick needs all three: the config flag on, private mode off, and a status of exactly "1".
     */
    public static boolean showVerifiedTick(
            final boolean callDirectoryEnabledByConfig,
            final boolean privateMode,
            final String verifiedTickCallStatus) {
        return callDirectoryEnabledByConfig && !privateMode && "1".equals(verifiedTickCallStatus);
    }
}
