/*
 * Holds a wallet's calling points, the sum of two parsed point strings, and its earnings, with
 * every part clamped at zero.
 */
package com.evvoro.app;

final class WalletSummary {
    final double callingPoints;
    final double earnings;

    private WalletSummary(
            final double callingPoints,
            final double earnings) {
        this.callingPoints = Math.max(0, callingPoints);
        this.earnings = Math.max(0, earnings);
    }

    public static WalletSummary from(
            final String points,
            final String callPoints,
            final String earnings) {
        // Each part is clamped before adding, so points of 10 and callPoints of -5 give 10 rather
        // than 5.
        return new WalletSummary(
                Math.max(0, AccountBalanceDisplay.value(points)) + Math.max(0, AccountBalanceDisplay.value(callPoints)),
                AccountBalanceDisplay.value(earnings));
    }
}
