/*
 * Shortens a month/day/year date string for display and returns anything it cannot parse as the
 * trimmed input.
 */
package com.evvoro.app;

final class GiftDateDisplay {

    private GiftDateDisplay() {
    }

    private static boolean isNullOrEmpty(String value) {
        return value == null
                || value.trim().isEmpty()
                || "null".equalsIgnoreCase(value.trim());
    }

    public static String shortDate(String value) {
        if (isNullOrEmpty(value)) return "";

        String date = value.trim();
        String[] parts = date.split("/");
        if (parts.length != 3) return date;

        try {
            // Example: "03/07/2024" becomes "3/7/24"; a non-numeric or space-padded month or day
            // returns the whole input.
            int month = Integer.parseInt(parts[0]);
            int day = Integer.parseInt(parts[1]);
            String year = parts[2].trim();
            if (year.length() == 4) year = year.substring(2);
            return month + "/" + day + "/" + year;
        } catch (NumberFormatException ignored) {
            return date;
        }
    }

}
