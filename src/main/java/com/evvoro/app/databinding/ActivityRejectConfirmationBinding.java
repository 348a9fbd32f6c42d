/*
 * Wraps the activity_reject_confirmation layout as one object of final typed fields: a
 * ConstraintLayout root with a progress bar, a button, image and text views and a toolbar. The
 * inflate overloads build the view tree and pass it to bind. Bind casts the root, resolves each
 * child by ID in a fixed order and calls the private constructor only when all eight are found. A
 * missing child ends bind with an exception naming that child's ID, so callers never hold a partly
 * bound object.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityRejectConfirmationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBarrejection;

  @NonNull
  public final AppCompatButton rejectGiftAction;

  @NonNull
  public final AppCompatTextView rejectGiftExplanation;

  @NonNull
  public final AppCompatTextView rejectGiftHeading;

  @NonNull
  public final AppCompatTextView rejectGiftName;

  @NonNull
  public final AppCompatImageView rejectedgift;

  @NonNull
  public final AppCompatTextView rejectedgiftcost;

  @NonNull
  public final Toolbar toolbarreject;

  /**
   * Four parameters share the AppCompatTextView type, so the argument order in bind must match
   * this list exactly. A swap still compiles yet binds the wrong text views.
   */
  private ActivityRejectConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBarrejection,
      @NonNull AppCompatButton rejectGiftAction,
      @NonNull AppCompatTextView rejectGiftExplanation, @NonNull AppCompatTextView rejectGiftHeading,
      @NonNull AppCompatTextView rejectGiftName, @NonNull AppCompatImageView rejectedgift,
      @NonNull AppCompatTextView rejectedgiftcost, @NonNull Toolbar toolbarreject) {
    this.rootView = rootView;
    this.main = main;
    this.progressBarrejection = progressBarrejection;
    this.rejectGiftAction = rejectGiftAction;
    this.rejectGiftExplanation = rejectGiftExplanation;
    this.rejectGiftHeading = rejectGiftHeading;
    this.rejectGiftName = rejectGiftName;
    this.rejectedgift = rejectedgift;
    this.rejectedgiftcost = rejectedgiftcost;
    this.toolbarreject = toolbarreject;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRejectConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRejectConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens below, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_reject_confirmation, parent, false);
    if (attachToParent) {
      // If bind throws afterwards, the root remains added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRejectConfirmationBinding bind(@NonNull View rootView) {
    // Casting before the lookups makes a root of another class fail with a ClassCastException
    // before any child is checked.
    ConstraintLayout main = (ConstraintLayout) rootView;

    // Any required child view that is not found ends in an exception naming its ID.
    int id;
    // id is set before each lookup, so when a lookup returns null the break leaves id on that
    // child for the message after the block.
    missingId: {
      id = R.id.progressBarrejection;
      ProgressBar progressBarrejection = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarrejection == null) {
        break missingId;
      }

      id = R.id.reject_gift_action;
      // A view of another class under this ID fails the cast with a ClassCastException instead of
      // the missing-view message.
      AppCompatButton rejectGiftAction = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectGiftAction == null) {
        break missingId;
      }

      id = R.id.reject_gift_explanation;
      AppCompatTextView rejectGiftExplanation = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectGiftExplanation == null) {
        break missingId;
      }

      id = R.id.reject_gift_heading;
      AppCompatTextView rejectGiftHeading = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectGiftHeading == null) {
        break missingId;
      }

      id = R.id.reject_gift_name;
      AppCompatTextView rejectGiftName = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectGiftName == null) {
        break missingId;
      }

      id = R.id.rejectedgift;
      AppCompatImageView rejectedgift = (AppCompatImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectedgift == null) {
        break missingId;
      }

      id = R.id.rejectedgiftcost;
      AppCompatTextView rejectedgiftcost = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (rejectedgiftcost == null) {
        break missingId;
      }

      id = R.id.toolbarreject;
      Toolbar toolbarreject = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarreject == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; rootView and main end up as the same object.
      return new ActivityRejectConfirmationBinding((ConstraintLayout) rootView, main,
          progressBarrejection, rejectGiftAction, rejectGiftExplanation, rejectGiftHeading,
          rejectGiftName, rejectedgift, rejectedgiftcost, toolbarreject);
    }
    // For example, if every lookup up to rejectedgiftcost succeeds and toolbarreject is missing,
    // id is R.id.toolbarreject and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
