/*
 * Binds the delete gift layout, covering eight child views found by id plus the root. inflate
 * turns the layout resource into a tree, optionally attaches it to a parent, and then calls bind.
 * bind checks the children one by one and throws a NullPointerException naming the first id that
 * comes back null. The private constructor runs only when every lookup succeeds, so callers get
 * either a fully filled binding or an exception.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Fields are final and set once. They point at views that stay in the caller's hierarchy.
 */
public final class ActivityDeleteGiftBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton deleteGiftAction;

  @NonNull
  public final TextView deleteGiftExplanation;

  @NonNull
  public final TextView deleteGiftHeading;

  @NonNull
  public final ImageView deleteGiftImage;

  @NonNull
  public final TextView deleteGiftName;

  @NonNull
  public final TextView deleteGiftNote;

  /**
   * This is always the same object as rootView, because bind assigns the root itself to both.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBardeletegift;

  @NonNull
  public final Toolbar toolbargiftdelete;

  private ActivityDeleteGiftBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteGiftAction, @NonNull TextView deleteGiftExplanation,
      @NonNull TextView deleteGiftHeading, @NonNull ImageView deleteGiftImage,
      @NonNull TextView deleteGiftName, @NonNull TextView deleteGiftNote,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBardeletegift,
      @NonNull Toolbar toolbargiftdelete) {
    this.rootView = rootView;
    this.deleteGiftAction = deleteGiftAction;
    this.deleteGiftExplanation = deleteGiftExplanation;
    this.deleteGiftHeading = deleteGiftHeading;
    this.deleteGiftImage = deleteGiftImage;
    this.deleteGiftName = deleteGiftName;
    this.deleteGiftNote = deleteGiftNote;
    this.main = main;
    this.progressBardeletegift = progressBardeletegift;
    this.toolbargiftdelete = toolbargiftdelete;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteGiftBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. parent, if given, is used only for layout params,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_delete_gift, parent, false);
    // When attachToParent is true, parent must not be null. The view is added before bind runs, so
    // it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteGiftBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // Only the first missing id is reported. For example, a layout lacking both delete_gift_note
    // and toolbargiftdelete reports only delete_gift_note, because that lookup comes first.
    missingId: {
      id = R.id.delete_gift_action;
      AppCompatButton deleteGiftAction = ChildViewLookup.findView(id, rootView);
      if (deleteGiftAction == null) {
        break missingId;
      }

      id = R.id.delete_gift_explanation;
      TextView deleteGiftExplanation = ChildViewLookup.findView(id, rootView);
      if (deleteGiftExplanation == null) {
        break missingId;
      }

      id = R.id.delete_gift_heading;
      TextView deleteGiftHeading = ChildViewLookup.findView(id, rootView);
      if (deleteGiftHeading == null) {
        break missingId;
      }

      id = R.id.delete_gift_image;
      ImageView deleteGiftImage = ChildViewLookup.findView(id, rootView);
      if (deleteGiftImage == null) {
        break missingId;
      }

      id = R.id.delete_gift_name;
      TextView deleteGiftName = ChildViewLookup.findView(id, rootView);
      if (deleteGiftName == null) {
        break missingId;
      }

      id = R.id.delete_gift_note;
      TextView deleteGiftNote = ChildViewLookup.findView(id, rootView);
      if (deleteGiftNote == null) {
        break missingId;
      }

      // The root is cast in the middle of the lookups. A root that is not a ConstraintLayout
      // throws a ClassCastException only after the six lookups above have passed.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBardeletegift;
      ProgressBar progressBardeletegift = ChildViewLookup.findView(id, rootView);
      if (progressBardeletegift == null) {
        break missingId;
      }

      id = R.id.toolbargiftdelete;
      Toolbar toolbargiftdelete = ChildViewLookup.findView(id, rootView);
      if (toolbargiftdelete == null) {
        break missingId;
      }

      return new ActivityDeleteGiftBinding((ConstraintLayout) rootView, deleteGiftAction,
          deleteGiftExplanation, deleteGiftHeading, deleteGiftImage, deleteGiftName, deleteGiftNote,
          main, progressBardeletegift, toolbargiftdelete);
    }
    // id still holds the failed lookup, and getResourceName turns it into a package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
