/*
 * Decides whether a creator's picked file is an accepted photo or video by extension and declared
 * content type, and checks its size against per-type byte limits. It also maps upload state
 * strings to labels shown to the user.
 */
package com.evvoro.app;

import java.util.Locale;

final class CreatorMediaUploadPolicy {
    /**
     * The limits are 10 MiB for photos and 25 MiB for videos.
     */
    static final long MAX_PHOTO_BYTES = 10L * 1024L * 1024L;
    static final long MAX_VIDEO_BYTES = 25L * 1024L * 1024L;

    private CreatorMediaUploadPolicy() {}

    /**
     * Returns "video", "photo" or "" for unsupported files. A missing or blank content type is
     * accepted, but a declared one must agree with the extension; for example, "a.mp4" with
     * "image/png" yields "".
     */
    public static String classify(String filename, String contentType) {
        String extension = extension(filename);
        String type = contentType == null ? "" : contentType.trim().toLowerCase(Locale.US);
        if ("mp4".equals(extension) && (type.isEmpty() || "video/mp4".equals(type))) return "video";
        if (("jpg".equals(extension) || "jpeg".equals(extension) || "png".equals(extension)
                || "webp".equals(extension)) && (type.isEmpty() || type.startsWith("image/"))) {
            return "photo";
        }
        return "";
    }

    /**
     * Takes the text after the last dot, lowercased, so "clip.MP4" gives "mp4" and "a.tar.gz"
     * gives "gz". A null name or a name without a dot gives "".
     */
    public static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isWithinLimit(String mediaType, long size) {
        // Zero or negative sizes are rejected, and so is any media type other than the two known
        // ones.
        if (size <= 0L) return false;
        if ("video".equals(mediaType)) return size <= MAX_VIDEO_BYTES;
        return "photo".equals(mediaType) && size <= MAX_PHOTO_BYTES;
    }

    public static String normalizeInitialMediaType(String value) {
        // Anything other than "video", including null, falls back to "photo".
        return "video".equalsIgnoreCase(value == null ? "" : value.trim()) ? "video" : "photo";
    }

    public static String statusLabel(String state) {
        if ("validating".equals(state)) return "Checking file";
        if ("pending".equals(state)) return "Pending review";
        if ("approved".equals(state)) return "Approved";
        if ("rejected".equals(state)) return "Rejected";
        if ("invalid".equals(state)) return "Could not accept";
        // Unknown or empty states are shown as submitted.
        return "Submitted";
    }
}
