/*
 * Wraps the inflated activity_rate_us layout, a ConstraintLayout root holding one Toolbar, so
 * callers get typed references instead of repeated lookups. Both inflate overloads build the view
 * tree and hand it to bind, and bind alone can wrap a tree that was inflated elsewhere.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityRateUsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Toolbar toolbarRU;

  private ActivityRateUsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout main,
      @NonNull Toolbar toolbarRU) {
    this.rootView = rootView;
    this.main = main;
    this.toolbarRU = toolbarRU;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRateUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRateUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens separately below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_rate_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRateUsBinding bind(@NonNull View rootView) {
    ConstraintLayout main = (ConstraintLayout) rootView;

    // Any required child view that is not found ends in an exception naming its ID.
    int id;
    // If the toolbar is not found, the break skips the return and id still holds R.id.toolbarRU,
    // so the message names it by its full resource name.
    missingId: {
      id = R.id.toolbarRU;
      Toolbar toolbarRU = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarRU == null) {
        break missingId;
      }

      return new ActivityRateUsBinding((ConstraintLayout) rootView, main, toolbarRU);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
