/*
 * Binds the heading and warning text views of the dialog_warning layout, whose root is a
 * ConstraintLayout. Either inflate overload produces the layout and hands it to bind, which
 * resolves both ids and returns the binding, or throws a NullPointerException naming whichever id
 * was not found first.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class DialogWarningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView heading;

  @NonNull
  public final TextView warning;

  private DialogWarningBinding(@NonNull ConstraintLayout rootView, @NonNull TextView heading,
      @NonNull TextView warning) {
    this.rootView = rootView;
    this.heading = heading;
    this.warning = warning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root captured by bind, the ConstraintLayout that was passed to it.
    return rootView;
  }

  @NonNull
  public static DialogWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWarningBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // heading is looked up before warning; a null from either lookup breaks out with id still set
    // to that view, and the throw below reports its resource name.
    missingId: {
      id = R.id.heading;
      TextView heading = ChildViewLookup.findChild(id, rootView);
      if (heading == null) {
        break missingId;
      }

      id = R.id.warning;
      TextView warning = ChildViewLookup.findChild(id, rootView);
      if (warning == null) {
        break missingId;
      }

      return new DialogWarningBinding((ConstraintLayout) rootView, heading, warning);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
