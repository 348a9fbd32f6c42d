/*
 * Exposes an overlay permission view (button, image, message and title) through typed fields. bind
 * resolves the four children one after another and builds the binding only when all are found. The
 * inflate overloads produce the view and then call bind, so the returned object points at the same
 * tree that getRoot returns.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class OverlayPermissionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button allowButton;

  @NonNull
  public final ImageView dialogImage;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so instances exist only through bind, which ensures every argument is non-null.
   */
  private OverlayPermissionBinding(@NonNull ConstraintLayout rootView, @NonNull Button allowButton,
      @NonNull ImageView dialogImage, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.allowButton = allowButton;
    this.dialogImage = dialogImage;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayPermissionBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // Children are checked in the order button, image, message, title. Only the first missing one
    // is reported, so fixing it may reveal the next one on the following run.
    missingId: {
      id = R.id.allowButton;
      Button allowButton = (Button) ChildViewLookup.findChildViewById(id, rootView);
      if (allowButton == null) {
        break missingId;
      }

      id = R.id.dialogImage;
      ImageView dialogImage = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (dialogTitle == null) {
        break missingId;
      }

      return new OverlayPermissionBinding((ConstraintLayout) rootView, allowButton, dialogImage,
          dialogMessage, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name looked up in the root's Resources;
    // a missing dialogTitle, for example, yields the prefix followed by dialogTitle's full
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static OverlayPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, is passed only so the root gets matching layout params. Attaching is
    // done separately so that bind receives the inflated root.
    View root = inflater.inflate(R.layout.overlay_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
