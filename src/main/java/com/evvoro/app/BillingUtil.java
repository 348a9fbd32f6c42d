/*
 * Turns raw string inputs from the call screen into display text: a seconds value into hour,
 * minute and second parts, and an elapsed time into a pro-rata charge and creator earning. Both
 * estimate methods normalise their inputs the same way. An unknown caller type becomes "0", an
 * unsupported rate becomes 3.50, and unparsable or negative seconds become 0. Each then picks a
 * per-minute amount and scales it by elapsed seconds over 60.
 */
package com.evvoro.app;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Client-side display helpers for call billing estimates and duration formatting.
 */
public final class BillingUtil {

    /** Per-minute charge for the 3.50 / 5.00 / 7.00 rate tiers. */
    private static final int RATE_L1 = 18;
    private static final int RATE_L2 = 25;
    private static final int RATE_L3 = 35;
    private static final int RATE_GIFT_USER = 6; // per-minute charge when caller type is not "1"

    /**
     * Creator earning per minute for the 3.50, 5.00 and 7.00 tiers, paired with the charge
     * constants above.
     */
    private static final double EARN_L1 = 6.0;
    private static final double EARN_L2 = 11.0;
    private static final double EARN_L3 = 5.0;

    private static final double EARN_NON_GIFT_PER_MIN = 2.5;

    /** Splits a number of seconds into hours, minutes and seconds. */
    public static String[] parseDuration(String seconds) {
        if (seconds == null || seconds.trim().isEmpty()) {
            return new String[]{"0", "0", "0"};
        }
        try {
            double d = Double.parseDouble(seconds);
            // Rounds to whole seconds before splitting; for example "3725.4" gives 3725, which is
            // 1 hour, 2 minutes and 5 seconds.
            int total = (int) Math.round(d);
            int h = total / 3600;
            int m = (total % 3600) / 60;
            int s = total % 60;
            return new String[]{String.valueOf(h), String.valueOf(m), String.valueOf(s)};
        } catch (NumberFormatException e) {
            return new String[]{"0", "0", "0"};
        }
    }

    /**
     * Estimated charge for elapsed seconds (till-now), from the per-minute rate.
     */
    public static String computeChargeProRata(String secondsElapsed, String callerType, String edittextRate) {
        int totalSec = parseSeconds(secondsElapsed);
        String ct = ("0".equals(callerType) || "1".equals(callerType)) ? callerType : "0";
        double rate = parseCallRate(edittextRate);
        int perMinute = chargeRatePerMinute(ct, rate);
        // charge = rate / 60 × elapsed
        double charge = perMinute / 60.0 * totalSec;
        return formatPoints(charge);
    }

    /** Estimated creator earning till-now. */
    public static String computeEarningProRata(String secondsElapsed, String callerType, String edittextRate) {
        int totalSec = parseSeconds(secondsElapsed);
        String ct = ("0".equals(callerType) || "1".equals(callerType)) ? callerType : "0";
        double rate = parseCallRate(edittextRate);
        double perMin = earningRatePerMinute(ct, rate);
        // earning = per-minute / 60 × elapsed
        double earning = perMin / 60.0 * totalSec;
        return formatPoints(earning);
    }

    private static int chargeRatePerMinute(String callerType, double rate) {
        if (!"1".equals(callerType)) {
            return RATE_GIFT_USER;
        }
        // Exact double equality works here because parseCallRate returns only 3.50, 5.00 or 7.00,
        // and each of these is exactly representable.
        if (rate == 3.50) return RATE_L1;
        if (rate == 5.00) return RATE_L2;
        if (rate == 7.00) return RATE_L3;
        return RATE_GIFT_USER;
    }

    private static double earningRatePerMinute(String callerType, double rate) {
        if (!"1".equals(callerType)) {
            return EARN_NON_GIFT_PER_MIN;
        }
        if (rate == 3.50) return EARN_L1;
        if (rate == 5.00) return EARN_L2;
        if (rate == 7.00) return EARN_L3;
        return EARN_NON_GIFT_PER_MIN;
    }

    private static int parseSeconds(String s) {
        try {
            double d = Double.parseDouble(s);
            if (d < 0) {
                d = 0;
            }
            return (int) Math.round(d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double parseCallRate(String callRateString) {
        try {
            double v = Double.parseDouble(callRateString);
            if (v == 3.50 || v == 5.00 || v == 7.00) {
                return v;
            }
        } catch (NumberFormatException ignored) {
        }
        // Anything unparsable or outside the three tiers falls back to the lowest tier.
        return 3.50;
    }

    private static String formatPoints(double v) {
        BigDecimal bd = BigDecimal.valueOf(v < 0 ? 0d : v);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        // Zero is rebuilt with scale 0 so it prints "0" rather than "0.00". Other values drop
        // trailing zeros, so 37.50 prints "37.5" and 10.00 prints "10" through toPlainString.
        if (bd.signum() == 0) {
            bd = new BigDecimal(BigInteger.ZERO, 0);
        } else {
            bd = bd.stripTrailingZeros();
        }
        return bd.toPlainString();
    }
}
