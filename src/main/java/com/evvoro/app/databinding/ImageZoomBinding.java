/*
 * Holds the single child of the image_zoom layout, a pro_zoom ImageView inside a LinearLayout
 * root; inflate creates the layout and bind finds the child, throwing with the resource name if it
 * is absent.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ImageZoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView proZoom;

  private ImageZoomBinding(@NonNull LinearLayout rootView, @NonNull ImageView proZoom) {
    this.rootView = rootView;
    this.proZoom = proZoom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageZoomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pro_zoom;
      ImageView proZoom = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (proZoom == null) {
        break missingId;
      }

      // Casting the root requires the view given to bind to be a LinearLayout, otherwise a
      // ClassCastException is thrown.
      return new ImageZoomBinding((LinearLayout) rootView, proZoom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
