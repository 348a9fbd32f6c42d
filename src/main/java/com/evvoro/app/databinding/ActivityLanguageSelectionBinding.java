/*
 * Gives typed access to the views of the language selection layout, whose root is a FrameLayout.
 * The views are two grids, a search field, a toolbar, retry and fallback buttons, and a progress
 * overlay with its bar and text. Both inflate overloads build the tree and hand the root to bind.
 * bind looks up ten ids in a fixed order and calls the private constructor only when all were
 * found, so every field of a finished binding is non-null. The root is held twice, as main and as
 * the private rootView.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityLanguageSelectionBinding {
  @NonNull
  public final GridLayout languageAllGrid;

  @NonNull
  public final AppCompatButton languageContinueFallback;

  @NonNull
  public final ProgressBar languageProgress;

  @NonNull
  public final LinearLayout languageProgressOverlay;

  @NonNull
  public final TextView languageProgressText;

  @NonNull
  public final GridLayout languageRecommendedGrid;

  @NonNull
  public final TextView languageRecommendedTitle;

  @NonNull
  public final AppCompatButton languageRetry;

  @NonNull
  public final AppCompatEditText languageSearch;

  @NonNull
  public final Toolbar languageToolbar;

  @NonNull
  public final FrameLayout main;

  /**
   * A FrameLayout rather than a ConstraintLayout, so getRoot returns a FrameLayout as well. bind
   * stores the same cast root here and in main.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Private so that instances come only from bind, which has null-checked every argument
   * beforehand.
   */
  private ActivityLanguageSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull GridLayout languageAllGrid, @NonNull AppCompatButton languageContinueFallback,
      @NonNull ProgressBar languageProgress, @NonNull LinearLayout languageProgressOverlay,
      @NonNull TextView languageProgressText, @NonNull GridLayout languageRecommendedGrid,
      @NonNull TextView languageRecommendedTitle, @NonNull AppCompatButton languageRetry,
      @NonNull AppCompatEditText languageSearch, @NonNull Toolbar languageToolbar,
      @NonNull FrameLayout main) {
    this.rootView = rootView;
    this.languageAllGrid = languageAllGrid;
    this.languageContinueFallback = languageContinueFallback;
    this.languageProgress = languageProgress;
    this.languageProgressOverlay = languageProgressOverlay;
    this.languageProgressText = languageProgressText;
    this.languageRecommendedGrid = languageRecommendedGrid;
    this.languageRecommendedTitle = languageRecommendedTitle;
    this.languageRetry = languageRetry;
    this.languageSearch = languageSearch;
    this.languageToolbar = languageToolbar;
    this.main = main;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanguageSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the layout root for bind. Any parent still supplies layout
    // params, and attachment is left to the addView below.
    View root = inflater.inflate(R.layout.activity_language_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanguageSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step records its id before the lookup, so a break leaves id naming the first missing
    // view and skips all later checks. If language_retry and language_toolbar were both absent,
    // only language_retry would be reported.
    missingId: {
      id = R.id.language_all_grid;
      GridLayout languageAllGrid = (GridLayout) ChildViewLookup.find(id, rootView);
      if (languageAllGrid == null) {
        break missingId;
      }

      id = R.id.language_continue_fallback;
      // A view under this id of a class other than AppCompatButton throws ClassCastException here
      // instead of the missing-view message.
      AppCompatButton languageContinueFallback = (AppCompatButton) ChildViewLookup.find(id, rootView);
      if (languageContinueFallback == null) {
        break missingId;
      }

      id = R.id.language_progress;
      ProgressBar languageProgress = (ProgressBar) ChildViewLookup.find(id, rootView);
      if (languageProgress == null) {
        break missingId;
      }

      id = R.id.language_progress_overlay;
      LinearLayout languageProgressOverlay = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (languageProgressOverlay == null) {
        break missingId;
      }

      id = R.id.language_progress_text;
      TextView languageProgressText = (TextView) ChildViewLookup.find(id, rootView);
      if (languageProgressText == null) {
        break missingId;
      }

      id = R.id.language_recommended_grid;
      GridLayout languageRecommendedGrid = (GridLayout) ChildViewLookup.find(id, rootView);
      if (languageRecommendedGrid == null) {
        break missingId;
      }

      id = R.id.language_recommended_title;
      TextView languageRecommendedTitle = (TextView) ChildViewLookup.find(id, rootView);
      if (languageRecommendedTitle == null) {
        break missingId;
      }

      id = R.id.language_retry;
      AppCompatButton languageRetry = (AppCompatButton) ChildViewLookup.find(id, rootView);
      if (languageRetry == null) {
        break missingId;
      }

      id = R.id.language_search;
      AppCompatEditText languageSearch = (AppCompatEditText) ChildViewLookup.find(id, rootView);
      if (languageSearch == null) {
        break missingId;
      }

      id = R.id.language_toolbar;
      Toolbar languageToolbar = (Toolbar) ChildViewLookup.find(id, rootView);
      if (languageToolbar == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another class passes all ten lookups before failing
      // with ClassCastException.
      FrameLayout main = (FrameLayout) rootView;

      // Reached only when every lookup returned a view. The cast root is passed both as rootView
      // and as main.
      return new ActivityLanguageSelectionBinding((FrameLayout) rootView, languageAllGrid,
          languageContinueFallback, languageProgress, languageProgressOverlay, languageProgressText,
          languageRecommendedGrid, languageRecommendedTitle, languageRetry, languageSearch,
          languageToolbar, main);
    }
    // getResourceName expands the failed id into its full resource name for the message. It throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller can never hold a binding with a missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
