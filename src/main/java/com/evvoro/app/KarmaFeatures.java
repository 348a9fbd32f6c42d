/*
 * Build-time feature switches and a shared marker string. Each flag is a static final constant,
 * which Java inlines into callers, so changing one needs those callers recompiled.
 */
package com.evvoro.app;

public final class KarmaFeatures {
    private KarmaFeatures() {
    }

    public static final boolean CHAT = true;
    public static final boolean FRIENDS = true;
    public static final boolean FIREBASE = true;
    public static final boolean FAN_MASONRY_DISCOVER = true;

    public static final boolean GIFTS = true;
    public static final boolean REFERRALS = false;
    public static final boolean AGENTS = false;
    public static final boolean MANUAL_RECHARGE = false;
    public static final boolean ADMIN_TEST_CREDITS = false;

    public static final String SERVICE_NOT_CONFIGURED = "SERVICE_NOT_CONFIGURED";
}
