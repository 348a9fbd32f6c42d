package com.evvoro.app;

public final class BuildConfig {
  public static final String KARMA_ENV = "prod";
  public static final String APPLICATION_ID = "com.evvoro.app";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String DJANGO_HOST = "api.service.example";
  public static final String DJANGO_BASE_URL = "https://api.service.example/";
  public static final String MEDIA_BASE_URL = "https://api.service.example/media/";
  public static final String SIGNALLING_URL = "wss://call.service.example/ws/";
  public static final String CALL_HOST = "call.service.example";
  public static final String PROFILE_MEDIA_BASE_URL = "https://media.service.example/";
  public static final String CREATOR_MEDIA_BASE_URL = "https://media.service.example/";
  public static final String PUBLIC_DELETION_URL = "https://api.service.example/createacc/delete-account/";

  public static final boolean IS_PRODUCTION = true;
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";

  public static final boolean FIREBASE_ENABLED = true;
  public static final boolean CHAT_ENABLED = true;
  public static final boolean ADMIN_TEST_CREDITS_ENABLED = false;
  public static final boolean MANUAL_RECHARGE_ENABLED = false;
  public static final boolean GOOGLE_PLAY_BILLING_ENABLED = false;
  public static final boolean REFERRALS_ENABLED = false;
  public static final boolean AGENTS_ENABLED = false;
  public static final String GOOGLE_PLAY_VERIFY_URL = "";
  public static final boolean FAN_MASONRY_DISCOVER_ENABLED = true;
  public static final boolean FRIENDS_ENABLED = true;
  public static final boolean GIFTS_ENABLED = true;

  public static final String FIREBASE_ROOT_PATH = "environments/prod/v1";
  public static final String FIREBASE_DATABASE_URL = "";
}
