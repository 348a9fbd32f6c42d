/*
 * Binds a spinner item view with two icons and three text fields to typed public fields. Callers
 * either inflate the item through one of the inflate methods or pass an existing view to bind.
 * bind looks up all five children before it constructs the binding, and a missing child stops it
 * with an exception naming that child.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class MySpinnerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icaudio;

  @NonNull
  public final ImageView icvideo;

  @NonNull
  public final TextView tvduration;

  @NonNull
  public final TextView tvprice;

  @NonNull
  public final TextView tvsaving;

  /**
   * Only bind calls this, after it has shown that each argument is non-null.
   */
  private MySpinnerItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icaudio,
      @NonNull ImageView icvideo, @NonNull TextView tvduration, @NonNull TextView tvprice,
      @NonNull TextView tvsaving) {
    this.rootView = rootView;
    this.icaudio = icaudio;
    this.icvideo = icvideo;
    this.tvduration = tvduration;
    this.tvprice = tvprice;
    this.tvsaving = tvsaving;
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
  public static MySpinnerItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // The five lookups run in sequence. For an item lacking both tvprice and tvsaving, the break
    // happens at tvprice, so only tvprice is named and tvsaving is never looked up.
    missingId: {
      id = R.id.icaudio;
      // The cast assumes the child is an ImageView; a child of another type with this id throws
      // ClassCastException instead.
      ImageView icaudio = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icaudio == null) {
        break missingId;
      }

      id = R.id.icvideo;
      ImageView icvideo = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icvideo == null) {
        break missingId;
      }

      id = R.id.tvduration;
      TextView tvduration = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvduration == null) {
        break missingId;
      }

      id = R.id.tvprice;
      TextView tvprice = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvprice == null) {
        break missingId;
      }

      id = R.id.tvsaving;
      TextView tvsaving = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvsaving == null) {
        break missingId;
      }

      return new MySpinnerItemBinding((LinearLayout) rootView, icaudio, icvideo, tvduration,
          tvprice, tvsaving);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * With a null parent, LayoutInflater cannot build layout params for the root, so its XML layout_
   * attributes are dropped. Use the three-argument form when the item goes into a known container.
   */
  @NonNull
  public static MySpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MySpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
