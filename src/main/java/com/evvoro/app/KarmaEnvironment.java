/*
 * Holds backend constants and small checks. The base, signalling, media and deletion URLs are
 * built from the host constants, and the Firebase root path embeds NAME.
 */
package com.evvoro.app;

import java.util.Locale;

/**
 * Deployment constants for the selected Karma backend stack.
 */
public final class KarmaEnvironment {
  public static final String NAME = "prod";

  public static final String DJANGO_HOST = "api.app-backend.example";
  public static final String CALL_HOST = "call.app-backend.example";

  public static final String DJANGO_BASE_URL = "https://" + DJANGO_HOST + "/";
  public static final String SIGNALLING_URL = "wss://" + CALL_HOST + "/ws/";
  public static final String MEDIA_BASE_URL = DJANGO_BASE_URL + "media/";
  public static final String CREATOR_MEDIA_BASE_URL = "https://media.app-backend.example/";
  public static final String PROFILE_MEDIA_BASE_URL = "https://media.app-backend.example/";
  public static final String PUBLIC_DELETION_URL = DJANGO_BASE_URL + "createacc/delete-account/";

  public static final String FIREBASE_DATABASE_URL = "";
  public static final String GOOGLE_PLAY_VERIFY_URL = "";
  public static final String FIREBASE_ROOT_PATH = "environments/" + NAME + "/v1";


  private KarmaEnvironment() {
  }

  /**
   * Anything other than "dev", ignoring case and surrounding spaces, maps to "prod"; for example "
   * DEV " gives "dev" and "staging" gives "prod". A null value throws.
   */
  public static String normalizedEnvironment(String value) {
    return "dev".equals(value.trim().toLowerCase(Locale.ROOT)) ? "dev" : "prod";
  }

  public static boolean isProduction() {
    return true;
  }

  public static boolean isGooglePlayBillingEnabled() {
    return false;
  }

  /**
   * A user id is allowed when it is a positive decimal integer.
   */
  public static boolean isAllowedUserId(String value) {
    // Only ASCII digits pass the regex; "007" parses to 7 and is allowed, while "0" is rejected.
    if (value == null || !value.matches("\\d+")) return false;
    try {
      return Long.parseLong(value) > 0L;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }
}
