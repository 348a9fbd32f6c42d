/*
 * Gives typed access to a message composer view: the root, an inner composer container, two image
 * views and the text input. bind checks the four children in a fixed order and builds an instance
 * only when all of them exist. The inflate overloads create the root and delegate to bind, so
 * every instance comes from a fully resolved tree.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class MessageAreaBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout chatComposerSurface;

  @NonNull
  public final ImageView chatgift;

  @NonNull
  public final EditText messageArea;

  @NonNull
  public final ImageView sendButton;

  private MessageAreaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout chatComposerSurface, @NonNull ImageView chatgift,
      @NonNull EditText messageArea, @NonNull ImageView sendButton) {
    this.rootView = rootView;
    this.chatComposerSurface = chatComposerSurface;
    this.chatgift = chatgift;
    this.messageArea = messageArea;
    this.sendButton = sendButton;
  }

  /**
   * Returns the root with its concrete layout type; getRoot returns the same object as a View.
   */
  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageAreaBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // The order of checks decides which id is reported when several children are missing:
    // chatComposerSurface is tried first, so it is named ahead of any later gap.
    missingId: {
      id = R.id.chat_composer_surface;
      ConstraintLayout chatComposerSurface =
          (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (chatComposerSurface == null) {
        break missingId;
      }

      id = R.id.chatgift;
      ImageView chatgift = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (chatgift == null) {
        break missingId;
      }

      id = R.id.messageArea;
      EditText messageArea = (EditText) ChildViewLookup.findChildViewById(id, rootView);
      if (messageArea == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageView sendButton = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (sendButton == null) {
        break missingId;
      }

      // The cast of the root throws ClassCastException, not the missing-view error, if the bound
      // view is not a ConstraintLayout.
      return new MessageAreaBinding((ConstraintLayout) rootView, chatComposerSurface, chatgift,
          messageArea, sendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MessageAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards keeps root as the inflated view. Attaching
    // during inflate would return parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.message_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
