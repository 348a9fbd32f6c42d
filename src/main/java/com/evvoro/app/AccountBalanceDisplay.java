/*
 * Parses point balances from text into non-negative doubles, sums them, formats them, and checks
 * them against a fixed 500-point withdrawal minimum.
 */
package com.evvoro.app;

import java.math.BigDecimal;
import java.math.BigInteger;

final class AccountBalanceDisplay {

    static final double MINIMUM_WITHDRAWAL = 500D;

    private AccountBalanceDisplay() {
    }

    /**
     * Returns 0 for null, blank, "null", unparsable, NaN, infinite, zero or negative input. For
     * example " 12.5 " gives 12.5 and "-3" gives 0.
     */
    public static double value(String transactionPoints) {
        if (transactionPoints == null) {
            return 0D;
        }
        String trimmed = transactionPoints.trim();
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) {
            return 0D;
        }
        try {
            double value = Double.parseDouble(trimmed);
            return Double.isFinite(value) && value > 0D ? value : 0D;
        } catch (NumberFormatException ignored) {
            return 0D;
        }
    }

    public static double callingBalance(double mainWalletPoints, double talkTimePoints) {
        return Math.max(0D, mainWalletPoints) + Math.max(0D, talkTimePoints);
    }

    /**
     * Negative balances count as 0. For example 320 leaves 180, 650 leaves 0 and -40 leaves 500.
     */
    public static double remainingToWithdraw(double accountBalancePoints) {
        return Math.max(0D, MINIMUM_WITHDRAWAL - Math.max(0D, accountBalancePoints));
    }

    public static boolean canWithdraw(double accountBalancePoints) {
        return remainingToWithdraw(accountBalancePoints) == 0D;
    }

    /**
     * Writes the amount without exponent or trailing zeros. For example 12.50 gives "12.5", 500.0
     * gives "500" and a negative input gives "0".
     */
    public static String amount(double value) {
        BigDecimal amount = BigDecimal.valueOf(Double.isFinite(value) && value > 0D
                ? value
                : 0D);
        BigDecimal whole = amount.signum() == 0
                ? new BigDecimal(BigInteger.ZERO, 0)
                : amount.stripTrailingZeros();
        return whole.toPlainString();
    }
}
