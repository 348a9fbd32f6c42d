package com.evvoro.app;

import java.util.regex.Pattern;

/**
 * Local checks for a fan's status. Besides phone numbers it refuses email and web addresses, so
 * no contact details are published in the status.
 */
final class ProfileStatusValidator {
    private static final Pattern ADDRESS = Pattern.compile(
            "[\\w.+-]+@[\\w-]+\\.[a-z]{2,}|https?://|www\\.|\\b[\\w-]+\\.(com|in|net|org|co)\\b",
            Pattern.CASE_INSENSITIVE);

    private ProfileStatusValidator() {
    }

    public enum Result {
        VALID,
        PHONE_OR_ADDRESS_NOT_ALLOWED,
        VULGARITY_NOT_ALLOWED
    }

    /** A phone number or an address is reported before a listed term. */
    public static Result validate(String raw) {
        CreatorBioValidator.Result bio = CreatorBioValidator.validate(raw);
        if (bio == CreatorBioValidator.Result.PHONE_NOT_ALLOWED
                || ADDRESS.matcher(CreatorBioRules.normalize(raw)).find()) {
            return Result.PHONE_OR_ADDRESS_NOT_ALLOWED;
        }
        return bio == CreatorBioValidator.Result.VULGARITY_NOT_ALLOWED
                ? Result.VULGARITY_NOT_ALLOWED : Result.VALID;
    }
}
