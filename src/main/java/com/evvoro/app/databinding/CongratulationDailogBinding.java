/*
 * Holds typed references to the three TextViews of R.layout.congratulation_dailog and its
 * LinearLayout root. inflate builds the tree, optionally adds it to a parent and passes it to
 * bind. bind checks three, top and two in that order and throws, naming the first absent one.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class CongratulationDailogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView three;

  @NonNull
  public final TextView top;

  @NonNull
  public final TextView two;

  private CongratulationDailogBinding(@NonNull LinearLayout rootView, @NonNull TextView three,
      @NonNull TextView top, @NonNull TextView two) {
    this.rootView = rootView;
    this.three = three;
    this.top = top;
    this.two = two;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CongratulationDailogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; layout attributes on the root need a parent to
    // take effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CongratulationDailogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; the parent, if any, only shapes the root's layout
    // params.
    View root = inflater.inflate(R.layout.congratulation_dailog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CongratulationDailogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.three;
      TextView three = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (three == null) {
        break missingId;
      }

      id = R.id.top;
      TextView top = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (top == null) {
        break missingId;
      }

      id = R.id.two;
      TextView two = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (two == null) {
        break missingId;
      }

      // Casts throw ClassCastException if the root is not a LinearLayout or a found child is not a
      // TextView.
      return new CongratulationDailogBinding((LinearLayout) rootView, three, top, two);
    }
    // id holds the lookup that failed, so a missing top view gives a message ending in
    // "com.evvoro.app:id/top".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
