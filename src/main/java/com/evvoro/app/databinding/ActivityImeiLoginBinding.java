/*
 * Gives typed references to the views of the activity_imei_login layout. inflate builds the tree
 * from that layout and passes its root to bind. bind looks up eight children by ID, casts each to
 * its field type, takes main as the root itself and builds the binding. Fields are set once in the
 * private constructor. The first missing child stops bind with an exception naming its ID.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityImeiLoginBinding implements ViewBinding {
  /**
   * When built by bind, this is the same instance as main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonlogin;

  /**
   * Found by its own ID, separate from tiimei; bind does not reach one through the other.
   */
  @NonNull
  public final TextInputEditText imeiusername;

  @NonNull
  public final ConstraintLayout main;

  /**
   * This field and onboardingHeroBackground are plain View fields, so any view type with their IDs
   * is accepted without a cast.
   */
  @NonNull
  public final View onboardingContentBackground;

  @NonNull
  public final View onboardingHeroBackground;

  @NonNull
  public final LinearLayout onboardingHeroContent;

  @NonNull
  public final NestedScrollView onboardingScroll;

  @NonNull
  public final ProgressBar progressbarlogin;

  @NonNull
  public final TextInputLayout tiimei;

  /**
   * Private; only bind calls it, and only after all lookups succeed.
   */
  private ActivityImeiLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonlogin, @NonNull TextInputEditText imeiusername,
      @NonNull ConstraintLayout main, @NonNull View onboardingContentBackground,
      @NonNull View onboardingHeroBackground, @NonNull LinearLayout onboardingHeroContent,
      @NonNull NestedScrollView onboardingScroll, @NonNull ProgressBar progressbarlogin,
      @NonNull TextInputLayout tiimei) {
    this.rootView = rootView;
    this.buttonlogin = buttonlogin;
    this.imeiusername = imeiusername;
    this.main = main;
    this.onboardingContentBackground = onboardingContentBackground;
    this.onboardingHeroBackground = onboardingHeroBackground;
    this.onboardingHeroContent = onboardingHeroContent;
    this.onboardingScroll = onboardingScroll;
    this.progressbarlogin = progressbarlogin;
    this.tiimei = tiimei;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImeiLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImeiLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; adding happens below.
    View root = inflater.inflate(R.layout.activity_imei_login, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImeiLoginBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Every break leaves id at the lookup that failed, which the message below uses.
    missingId: {
      id = R.id.buttonlogin;
      AppCompatButton buttonlogin = (AppCompatButton) ChildViewLookup.find(id, rootView);
      if (buttonlogin == null) {
        break missingId;
      }

      id = R.id.imeiusername;
      TextInputEditText imeiusername = (TextInputEditText) ChildViewLookup.find(id, rootView);
      if (imeiusername == null) {
        break missingId;
      }

      // main is the cast root, taken between lookups; id still holds R.id.imeiusername here, but a
      // failed cast throws ClassCastException, not the missing-view error.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.onboarding_content_background;
      View onboardingContentBackground = ChildViewLookup.find(id, rootView);
      if (onboardingContentBackground == null) {
        break missingId;
      }

      id = R.id.onboarding_hero_background;
      View onboardingHeroBackground = ChildViewLookup.find(id, rootView);
      if (onboardingHeroBackground == null) {
        break missingId;
      }

      id = R.id.onboarding_hero_content;
      LinearLayout onboardingHeroContent = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (onboardingHeroContent == null) {
        break missingId;
      }

      id = R.id.onboarding_scroll;
      NestedScrollView onboardingScroll = (NestedScrollView) ChildViewLookup.find(id, rootView);
      if (onboardingScroll == null) {
        break missingId;
      }

      id = R.id.progressbarlogin;
      ProgressBar progressbarlogin = (ProgressBar) ChildViewLookup.find(id, rootView);
      if (progressbarlogin == null) {
        break missingId;
      }

      id = R.id.tiimei;
      TextInputLayout tiimei = (TextInputLayout) ChildViewLookup.find(id, rootView);
      if (tiimei == null) {
        break missingId;
      }

      return new ActivityImeiLoginBinding((ConstraintLayout) rootView, buttonlogin, imeiusername,
          main, onboardingContentBackground, onboardingHeroBackground, onboardingHeroContent,
          onboardingScroll, progressbarlogin, tiimei);
    }
    // Example: if progressbarlogin is missing, the six lookups before it succeed, id equals
    // R.id.progressbarlogin, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
