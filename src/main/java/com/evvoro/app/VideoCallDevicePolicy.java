/*
 * Decides whether video calling is blocked on one device model. It matches the manufacturer or
 * brand plus the model after normalizing them, and only at SDK 27 or lower.
 */
package com.evvoro.app;

import java.util.Locale;

final class VideoCallDevicePolicy {

    private static final int VIVO_1816_LAST_AFFECTED_SDK = 27;

    private VideoCallDevicePolicy() {
    }

    public static boolean shouldBlockVideoCall(
            String manufacturer,
            String brand,
            String model,
            int sdkInt
    ) {
        // Higher SDK levels are never blocked, so the string checks are skipped.
        if (sdkInt > VIVO_1816_LAST_AFFECTED_SDK) {
            return false;
        }

        String normalizedManufacturer = normalize(manufacturer);
        String normalizedBrand = normalize(brand);
        String normalizedModel = normalize(model);

        boolean vivoDevice = "vivo".equals(normalizedManufacturer) || "vivo".equals(normalizedBrand);
        boolean vivo1816Model = "vivo 1816".equals(normalizedModel) || "1816".equals(normalizedModel);
        return vivoDevice && vivo1816Model;
    }

    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        // Null becomes empty, and runs of whitespace collapse to one space, so "  A   B " becomes
        // "a b".
        return value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
