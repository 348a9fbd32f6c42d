package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import java.io.File;

/**
 * Entry point for Glide loads; request managers are returned as {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() {
    // Utility class.
  }

  /** Replaces the Glide singleton, tearing down any existing instance first. */
  @SuppressLint("VisibleForTests")
  @Deprecated
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /** Initializes Glide with the given builder, tearing down any existing instance first. */
  @SuppressLint("VisibleForTests")
  public static void init(Context context, GlideBuilder builder) {
    Glide.init(context, builder);
  }

  public static Glide get(Context context) {
    return Glide.get(context);
  }

  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  public static File getPhotoCacheDir(Context context) {
    // Uses the same directory name as Glide's default disk cache.
    return Glide.getPhotoCacheDir(context, "image_manager_disk_cache");
  }

  @Deprecated
  public static GlideRequests with(Activity activity) {
    // Loads use the application context, so they are not tied to this activity's lifecycle.
    return (GlideRequests) Glide.with(activity.getApplicationContext());
  }

  public static GlideRequests with(Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @Deprecated
  public static GlideRequests with(android.app.Fragment fragment) {
    Context activity = fragment.getActivity();
    // Throws when the fragment is not attached, before any load starts.
    Preconditions.checkNotNull(activity,
        "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
    return (GlideRequests) Glide.with(activity.getApplicationContext());
  }

  /** Begin a load with Glide that will be tied to the given {@link FragmentActivity}. */
  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  /** Begin a load with Glide that will be tied to the given {@link android.view.View}. */
  public static GlideRequests with(View view) {
    // Each cast throws ClassCastException if Glide returns a request manager of another type.
    return (GlideRequests) Glide.with(view);
  }

  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }

  /** Allows hardware bitmaps to be used; must be called on the main thread. */
  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    HardwareConfigState state = HardwareConfigState.getInstance();
    // Fails off the main thread before the flag is changed.
    Util.assertMainThread();
    state.unblockHardwareBitmaps();
  }

  @SuppressLint("VisibleForTests")
  public static void isInitialized() {
    synchronized (Glide.class) {}
  }

  /** Tears down Glide's singleton instance. */
  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    Glide.tearDown();
  }
}
