/*
 * Binds a layout with a ConstraintLayout root, a TextView and a toolbar. inflate creates the tree
 * and passes its root to bind, which checks the two ids in order and only then builds the
 * immutable binding. The root is exposed both as main and through getRoot.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityKarmaNotificationBinding {
  @NonNull
  public final TextView karmanotification;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  private final ConstraintLayout rootView;

  private ActivityKarmaNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView karmanotification, @NonNull ConstraintLayout main,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.karmanotification = karmanotification;
    this.main = main;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKarmaNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKarmaNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False returns the layout root rather than the parent. The parent still provides layout
    // params, and attachment is done by addView.
    View root = inflater.inflate(R.layout.activity_karma_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKarmaNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The text view is checked first, so if it and the toolbar are both missing, the message names
    // karmanotification.
    missingId: {
      id = R.id.karmanotification;
      TextView karmanotification = (TextView) ChildViewLookup.find(id, rootView);
      if (karmanotification == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after karmanotification has been found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.find(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityKarmaNotificationBinding((ConstraintLayout) rootView, karmanotification,
          main, toolbar);
    }
    // id still holds the failed lookup's id here and is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
