/*
 * Decides whether an incoming FCM data map belongs to this app, schema "1", the prod environment
 * and the signed-in user. matchesCurrentEnvironment checks those envelope keys and recipient_id
 * first, then branches by message kind. Wake-register and call_disconnect payloads must carry a
 * three-part call id naming two allowed users. Chat and video_comment payloads must name a
 * different allowed user and positive numeric ids. Five further types pass on the envelope alone,
 * and any other type is rejected. The class keeps no state, and every value is trimmed with null
 * read as empty.
 */
package com.evvoro.app;

import java.util.Locale;
import java.util.Map;

/**
 * Keeps wake-register filtering and general FCM filtering on one exact schema/environment/user contract.
 */
final class KarmaFcmPayloadGuard {
    private KarmaFcmPayloadGuard() {
    }

    /**
     * A payload is a wake-register message when its type, action or title carries one of the wake markers.
     */
    public static boolean isWakeRegisterData(Map<String, String> data) {
        // A null or empty map is never a wake message; any one of the three keys is enough, so a
        // title of "Wake" matches even when type says something else.
        return data != null && !data.isEmpty()
                && (isWakeRegisterValue(data.get("type"))
                || isWakeRegisterValue(data.get("action"))
                || isWakeRegisterValue(data.get("title")));
    }

    private static boolean isWakeRegisterValue(String value) {
        if (value == null) return false;
        // Locale.ROOT keeps upper-casing independent of the device locale, and the two
        // replacements fold spaces and hyphens into underscores, so " deep-doze wake " becomes
        // "DEEP_DOZE_WAKE" and matches.
        String normalized = value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return "WAKE_REGISTER".equals(normalized)
                || "REGISTER_WAKE".equals(normalized)
                || "DEEP_DOZE_WAKE".equals(normalized)
                || "WAKE".equals(normalized);
    }

    public static boolean matchesCurrentEnvironment(Map<String, String> data, String currentUserId) {
        if (data == null || data.isEmpty()) return false;
        String expectedUserId = clean(currentUserId);
        // The current user id itself must pass the allowed-user check, so an empty or rejected id
        // refuses every payload before the map is read.
        if (!KarmaEnvironment.isAllowedUserId(expectedUserId)) return false;
        if (!"karma".equals(clean(data.get("app")))
                || !"1".equals(clean(data.get("schema")))
                || !"prod".equals(clean(data.get("environment")))
                || !expectedUserId.equals(clean(data.get("recipient_id")))) {
            return false;
        }
        // This check runs before the type switch, so a wake marker in action or title sends the
        // payload down the call-id route even when type names another kind.
        if (isWakeRegisterData(data)) {
            String callId = firstNonBlank(data, "callid", "call_id");
            // Passing true requires the current user to be the third segment of the call id, not
            // merely one of the two participants.
            return callTargetsDevUser(callId, expectedUserId, true);
        }
        String type = clean(data.get("type"));
        if ("call_disconnect".equals(type)) {
            // The key order is reversed from the wake branch, and false lets either participant of
            // the call accept the disconnect.
            String callId = firstNonBlank(data, "call_id", "callid");
            return callTargetsDevUser(callId, expectedUserId, false);
        }
        if ("chat".equals(type)) {
            String senderId = clean(data.get("sender_id"));
            String threadId = clean(data.get("thread_id"));
            // The thread id must equal the one ChatPaths builds from sender then recipient, and a
            // sender equal to the recipient is refused.
            return KarmaEnvironment.isAllowedUserId(senderId)
                    && !senderId.equals(expectedUserId)
                    && ChatPaths.threadId(senderId, expectedUserId).equals(threadId)
                    && ChatWire.positiveLong(data.get("event_id")) > 0
                    && ChatWire.positiveLong(data.get("message_id")) > 0;
        }
        if ("video_comment".equals(type)) {
            String creatorId = clean(data.get("creator_id"));
            String commenterId = clean(data.get("commenter_id"));
            return expectedUserId.equals(creatorId)
                    && KarmaEnvironment.isAllowedUserId(commenterId)
                    && !expectedUserId.equals(commenterId)
                    && ChatWire.positiveLong(data.get("video_id")) > 0
                    && ChatWire.positiveLong(data.get("comment_id")) > 0;
        }
        // These types rely only on the envelope checks above; anything else, including a missing
        // type, returns false.
        return "gift".equals(type)
                || "referral".equals(type)
                || "withdrawal".equals(type)
                || "account".equals(type)
                || "admin".equals(type);
    }

    /**
     * Returns the first key whose trimmed value is non-empty, or "" when none has one.
     */
    private static String firstNonBlank(Map<String, String> data, String... keys) {
        for (String key : keys) {
            String value = clean(data.get(key));
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    private static boolean callTargetsDevUser(String callId, String userId, boolean requireRecipient) {
        // The -1 limit keeps trailing empty segments, so "12-u1-" yields three parts and the empty
        // third one fails the allowed-user check; "12-u1-u2" yields ["12", "u1", "u2"], and an id
        // containing a hyphen gives more than three parts and is refused.
        String[] parts = clean(callId).split("-", -1);
        // Character.isDigit accepts any Unicode digit, not only ASCII 0 to 9.
        if (parts.length != 3 || !isDigits(parts[0])) return false;
        String firstId = parts[1];
        String secondId = parts[2];
        if (!KarmaEnvironment.isAllowedUserId(firstId)
                || !KarmaEnvironment.isAllowedUserId(secondId)) {
            return false;
        }
        return requireRecipient
                ? userId.equals(secondId)
                : userId.equals(firstId) || userId.equals(secondId);
    }

    private static boolean isDigits(String value) {
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) return false;
        }
        return true;
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
