/*
 * Pure helpers that decide whether a drag counts as a vertical swipe and which neighbouring item
 * it leads to.
 */
package com.evvoro.app;

final class CreatorProfileDeckPolicy {
    private static final float MIN_SWIPE_DP = 76f;
    private static final float VERTICAL_DOMINANCE = 1.35f;

    private CreatorProfileDeckPolicy() {}

    public static boolean isVerticalSwipe(float dx, float dy, float density) {
        // The threshold scales with density, floored at 1. At density 2.5 a drag must cover 190 px
        // vertically and exceed 1.35 times its horizontal travel.
        float threshold = Math.max(1f, density) * MIN_SWIPE_DP;
        return Math.abs(dy) >= threshold && Math.abs(dy) > Math.abs(dx) * VERTICAL_DOMINANCE;
    }

    public static int direction(float dy) {
        // An upward drag (negative dy) moves to the next item, and a zero or downward drag moves
        // back.
        return dy < 0f ? 1 : -1;
    }

    public static int targetIndex(int current, int itemCount, int direction) {
        if (itemCount <= 0 || direction == 0) return -1;
        int target = current + direction;
        // -1 means there is no target: the list is empty, the direction is zero, or the step goes
        // past either end.
        return target < 0 || target >= itemCount ? -1 : target;
    }
}
