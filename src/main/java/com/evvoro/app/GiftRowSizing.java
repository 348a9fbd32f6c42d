package com.evvoro.app;

final class GiftRowSizing {

    private GiftRowSizing() {
    }

    /**
     * Returns a row height that splits the viewport evenly across all rows when
     * each row still gets at least the minimum height; otherwise the minimum height.
     * The remainder is distributed one pixel at a time to the first rows so the
     * rows fill the viewport exactly.
     */
    public static int heightForPosition(int availableHeightPx,
                                        int itemCount,
                                        int minimumHeightPx,
                                        int position) {
        if (itemCount <= 0
                || minimumHeightPx <= 0
                || position < 0
                || position >= itemCount) {
            // Invalid input returns the minimum height, clamped to be non-negative.
            return Math.max(0, minimumHeightPx);
        }

        // An unknown or zero viewport height falls back to the minimum height.
        if (availableHeightPx <= 0) return minimumHeightPx;

        int baseHeight = availableHeightPx / itemCount;
        if (baseHeight < minimumHeightPx) return minimumHeightPx;

        // With 1000px, 3 rows and a 200px minimum, the base is 333 with a remainder of 1. Row 0
        // gets 334 and rows 1–2 get 333, totalling 1000.
        int extraPixels = availableHeightPx % itemCount;
        return baseHeight + (position < extraPixels ? 1 : 0);
    }

}
