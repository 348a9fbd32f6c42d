package com.evvoro.app;

/**
 * Resolves the star value sent with a rating submission.
 *
 * When no star is selected, a star value is derived from the call duration,
 * provided a star row was selected, a rating session exists and the question ids match.
 */
final class RatingDeepSubmissionPolicy {

    private RatingDeepSubmissionPolicy() {
    }

    /**
     * @param selectedStar        star count from the star row, clamped to 0..5
     * @param hasSelectedStarRow  whether a star row was selected
     * @param hasRatingSession    whether a rating session is present
     * @param questionId          client question id
     * @param starQuestionId      star question id
     * @param callDurationSeconds call duration in seconds as string
     */
    public static int resolveStars(
            int selectedStar,
            boolean hasSelectedStarRow,
            boolean hasRatingSession,
            String questionId,
            String starQuestionId,
            String callDurationSeconds) {
        // An explicit star wins after clamping: 7 becomes 5, and -2 becomes 0, which falls
        // through.
        int stars = Math.max(0, Math.min(5, selectedStar));
        if (stars > 0) {
            return stars;
        }
        // Duration is used only when all four conditions hold. The ids must be exactly "0" and
        // "1".
        if (!hasSelectedStarRow
                || !hasRatingSession
                || !"0".equals(questionId)
                || !"1".equals(starQuestionId)) {
            return 0;
        }
        try {
            // A null duration counts as zero and yields 0.
            String raw = callDurationSeconds == null ? "0" : callDurationSeconds;
            float durationSec = Float.parseFloat(raw);
            if (Float.isNaN(durationSec)
                    || Float.isInfinite(durationSec)
                    || durationSec <= 0f) {
                return 0;
            }
            // Buckets are <60 s → 1, <120 → 2, <300 → 3, <420 → 4, otherwise 5. For example,
            // "150.5" gives 3.
            if (durationSec < 60f) {
                return 1;
            }
            if (durationSec < 120f) {
                return 2;
            }
            if (durationSec < 300f) {
                return 3;
            }
            if (durationSec < 420f) {
                return 4;
            }
            return 5;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /** Sends when forced or when a star value was resolved. */
    public static boolean shouldSendRequest(int stars, boolean onRatingOrCallScreens) {
        // Forced screens send even with 0 stars.
        return onRatingOrCallScreens || stars > 0;
    }
}
