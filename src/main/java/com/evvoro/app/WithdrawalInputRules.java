/*
 * Static helpers for withdrawal form fields: the last four characters of an account number, and
 * IFSC code validation and cleanup.
 */
package com.evvoro.app;

import java.util.Locale;

final class WithdrawalInputRules {

    private WithdrawalInputRules() {
    }

    public static String accountEnding(String accountNumber) {
        if (accountNumber == null || accountNumber.isEmpty()) {
            return "";
        }

        // Strings shorter than four characters are returned whole, for example "12" stays "12".
        return accountNumber.substring(Math.max(0, accountNumber.length() - 4));
    }

    public static boolean isValidIfsc(String rawValue) {
        if (rawValue == null) {
            return false;
        }

        // Upper-casing first makes the check case-insensitive: four letters, a literal zero, then
        // six letters or digits, so abcd0ef1234 passes.
        return rawValue.toUpperCase(Locale.ROOT).matches("^[A-Z]{4}0[A-Z0-9]{6}$");
    }

    public static String normalizeIfscFifthCharacter(String rawValue) {
        if (rawValue == null || rawValue.length() < 5) {
            return rawValue;
        }

        // Only a letter O in the fifth position is changed to the digit zero, so ABCDO12345X
        // becomes ABCD012345X; shorter strings and other characters are returned unchanged.
        char value = rawValue.charAt(4);

        if (value != 'O' && value != 'o') {
            return rawValue;
        }

        return rawValue.substring(0, 4)
                + '0'
                + rawValue.substring(5);
    }
}
