/*
 * Binds a chooser view with a single grid to a typed field. The inflate overloads create the view
 * and call bind, which requires the grid child and throws with its resource name when it is
 * missing.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class UpiAppChooserLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView upiAppGrid;

  private UpiAppChooserLayoutBinding(@NonNull LinearLayout rootView, @NonNull GridView upiAppGrid) {
    this.rootView = rootView;
    this.upiAppGrid = upiAppGrid;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  /**
   * Returns the same object as getRootLayout, typed as View.
   */
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UpiAppChooserLayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // One lookup guards the only required child. With no grid present, id still holds
    // upi_app_grid's id when the block is left.
    missingId: {
      id = R.id.upi_app_grid;
      GridView upiAppGrid = (GridView) ChildViewLookup.findChildViewById(id, rootView);
      if (upiAppGrid == null) {
        break missingId;
      }

      return new UpiAppChooserLayoutBinding((LinearLayout) rootView, upiAppGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UpiAppChooserLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching, so the caller must
    // add the view where it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpiAppChooserLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.upi_app_chooser_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
