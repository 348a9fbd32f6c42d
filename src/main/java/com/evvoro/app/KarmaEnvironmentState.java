/*
 * Records in a private preferences file which backend environment the stored data belongs to.
 * ensureCurrent wipes account data when that record differs from the current environment or when
 * the stored USER_ID is not a positive integer, and then rewrites the record. The wipe clears
 * default preferences and the listed preference files, calls FirebaseAuthFix, deletes the local
 * database and empties the cache directory. Each step catches its own failures, so one failing
 * step does not stop the rest.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.File;

final class KarmaEnvironmentState {
  private static final String TAG = "KarmaEnvironment";
  private static final String STATE_PREFERENCES = "karma_environment_state";
  private static final String ENVIRONMENT_KEY = "last_environment";
  private static final String LEGACY_ENVIRONMENT = "prod";
  private static final String LOCAL_DATABASE = "PersonsManager";
  private static final String[] APP_PREFERENCES = {"DND", "PROGRESS", "karma_home_state", "ProcessedPurchases"};

  private KarmaEnvironmentState() {}

  public static boolean shouldReset(String previous, String current) {
    // A null or blank previous value and a null current value both count as "prod" before
    // normalizing; for example ("", "prod") gives false and ("dev", null) gives true.
    return !(previous == null || previous.trim().isEmpty() ? LEGACY_ENVIRONMENT : KarmaEnvironment.normalizedEnvironment(previous))
        .equals(KarmaEnvironment.normalizedEnvironment(current == null ? LEGACY_ENVIRONMENT : current));
  }

  /** Returns true when stored account data had to be cleared. */
  public static boolean ensureCurrent(Context context) {
    Context appContext = context.getApplicationContext();
    if (appContext != null) context = appContext;
    SharedPreferences state =
        context.getSharedPreferences(STATE_PREFERENCES, Context.MODE_PRIVATE);
    String stored = state.getString(ENVIRONMENT_KEY, "");
    // Without a stored value the data counts as prod, so an install with no record is not wiped on
    // its first check.
    String previous = stored == null || stored.trim().isEmpty()
        ? LEGACY_ENVIRONMENT : KarmaEnvironment.normalizedEnvironment(stored);
    // Normalizing the constant always gives "prod".
    String current = KarmaEnvironment.normalizedEnvironment(LEGACY_ENVIRONMENT);
    if (!current.equals(previous)) {
      clearAccountState(context);
      // clear() drops every other key in the state file; commit writes it synchronously, so the
      // record is saved before this returns.
      state.edit().clear().putString(ENVIRONMENT_KEY, current).commit();
      return true;
    }

    // A stored user id that is not a positive integer is not kept as a signed-in account.
    String userId = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("USER_ID", "");
    if (userId != null && !userId.trim().isEmpty() && !KarmaEnvironment.isAllowedUserId(userId.trim())) {
      clearAccountState(context);
      // Unlike the environment-change branch, the state file keeps its other keys here.
      state.edit().putString(ENVIRONMENT_KEY, current).commit();
      return true;
    }
    // The first run records the environment, so later calls compare against a stored value.
    if (stored == null || stored.trim().isEmpty()) state.edit().putString(ENVIRONMENT_KEY, current).commit();
    return false;
  }

  private static void clearAccountState(Context context) {
    try { PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit(); } catch (Throwable ignored) {}
    for (String name : APP_PREFERENCES) {
      try {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        // The file is cleared before it is deleted, so its contents are emptied even if the delete
        // fails.
        context.deleteSharedPreferences(name);
      } catch (Throwable ignored) {}
    }

    FirebaseAuthFix.clearAuthPrefs(context);
    try { context.deleteDatabase(LOCAL_DATABASE); } catch (Throwable ignored) {}
    clearDirectory(context.getCacheDir());
  }

  /**
   * Works depth-first: each subdirectory is emptied before it is deleted, since a directory delete
   * only succeeds once it is empty. The top directory itself is kept, and a failure on one file is
   * ignored.
   */
  private static void clearDirectory(File directory) {
    if (directory == null) return;
    File[] children;
    try { children = directory.listFiles(); } catch (Throwable ignored) { return; }
    if (children == null) return;
    for (File child : children) {
      if (child != null && child.isDirectory()) clearDirectory(child);
      try {
        if (child != null && !child.delete()) child.getName();
      } catch (Throwable ignored) {}
    }
  }
}
