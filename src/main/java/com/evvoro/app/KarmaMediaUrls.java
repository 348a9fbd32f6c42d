/*
 * Checks whether a URL string points under one of a fixed set of HTTPS base locations. isTrusted
 * tries each base in turn through isWithinBase, which parses both strings as URIs and compares
 * scheme, host, port, user info and the normalized path prefix.
 */
package com.evvoro.app;

import java.net.URI;
import java.net.URISyntaxException;

final class KarmaMediaUrls {
    private KarmaMediaUrls() { }

    /**
     * True as soon as any base accepts the value; null or blank input is rejected by every base.
     */
    public static boolean isTrusted(String value) {
        return isWithinBase(value, "https://api.mediahub.example/media/")
                || isWithinBase(value, "https://media.mediahub.example/")
                || isWithinBase(value, "https://media.mediahub.example/")
                || isWithinBase(value, "https://api.mediahub.example/createacc/avatar/");
    }

    /**
     * The candidate must be https, carry no user info, use the base's host ignoring case, and
     * either omit the port or use 443.
     */
    private static boolean isWithinBase(String value, String base) {
        if (value == null || value.trim().isEmpty()) return false;
        try {
            URI candidate = new URI(value.trim());
            URI trustedBase = new URI(base);
            if (!"https".equalsIgnoreCase(candidate.getScheme())
                    || candidate.getHost() == null
                    || trustedBase.getHost() == null
                    || candidate.getUserInfo() != null
                    || !candidate.getHost().equalsIgnoreCase(trustedBase.getHost())) {
                return false;
            }

            int candidatePort = candidate.getPort();
            if (candidatePort != -1 && candidatePort != 443) return false;

            // Normalizing removes dot segments before the prefix test, so "/createacc/avatar/../x"
            // becomes "/createacc/x" and fails the avatar base.
            String candidatePath = candidate.normalize().getPath();
            String basePath = trustedBase.normalize().getPath();
            if (candidatePath == null || basePath == null) return false;
            // The trailing slash keeps "/mediaX" from matching a "/media" base; query and fragment
            // are not considered.
            if (!basePath.endsWith("/")) basePath = basePath + "/";
            return candidatePath.startsWith(basePath);
        } catch (URISyntaxException ignored) {
            // Any unparsable candidate or base is treated as outside the base.
            return false;
        }
    }
}
