/*
 * Binds the single zoomdp ImageView of the dailog_detail layout, whose root is a ConstraintLayout.
 * inflate delegates to bind, which returns a binding holding that image view or throws a
 * NullPointerException naming zoomdp when the lookup returns null.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class DailogDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView zoomdp;

  private DailogDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView zoomdp) {
    this.rootView = rootView;
    this.zoomdp = zoomdp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailogDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): nothing is attached and no parent layout params
    // apply, so the returned root is in no view hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailogDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dailog_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailogDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.zoomdp;
      ImageView zoomdp = ChildViewLookup.findChild(id, rootView);
      if (zoomdp == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout unchecked; any other root type raises
      // ClassCastException.
      return new DailogDetailBinding((ConstraintLayout) rootView, zoomdp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
