/*
 * Binds a layout whose only bound view is its root ConstraintLayout, which is exposed both through
 * getRoot and as main. inflate builds the tree and passes it to bind, which needs no id lookups
 * and so cannot fail for a missing child.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

public final class ActivityDpUploadBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  private ActivityDpUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.main = main;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDpUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDpUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_dp_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDpUploadBinding bind(@NonNull View rootView) {
    // Unlike the other bind methods in this package, this one rejects a null root with an explicit
    // check whose message is "rootView", before the cast below is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than ConstraintLayout throws a ClassCastException here.
    ConstraintLayout main = (ConstraintLayout) rootView;

    return new ActivityDpUploadBinding((ConstraintLayout) rootView, main);
  }
}
