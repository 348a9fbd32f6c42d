/*
 * Holds an item view and its two text children as typed fields, so callers skip repeated lookups.
 * Both inflate overloads build the root view and pass it to bind, which resolves every child and
 * throws if one is absent. The constructor is private, so bind is the only way to get an instance.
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

public final class ItemSchemeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  private ItemSchemeBinding(@NonNull LinearLayout rootView, @NonNull TextView textView1,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.textView1 = textView1;
    this.textView2 = textView2;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSchemeBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // A null lookup breaks out of this labeled block, so the lines after it run only on failure.
    // If textView1 is found but textView2 is not, id ends as textView2's id.
    missingId: {
      id = R.id.textView1;
      TextView textView1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (textView2 == null) {
        break missingId;
      }

      return new ItemSchemeBinding((LinearLayout) rootView, textView1, textView2);
    }
    // The resource name makes the error readable instead of a bare int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ItemSchemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSchemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_scheme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
