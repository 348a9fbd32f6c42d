/*
 * Binds a header view holding a single image to a typed field. inflate creates the header and
 * passes it to bind, which requires the image child to exist and otherwise throws with its
 * resource name.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class NavHeaderCallDirectoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView menuHeader;

  private NavHeaderCallDirectoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView menuHeader) {
    this.rootView = rootView;
    this.menuHeader = menuHeader;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * With one required child the labeled block has one exit. Either menuHeader is found and the
   * binding is returned, or id still holds its id for the error.
   */
  @NonNull
  public static NavHeaderCallDirectoryBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    missingId: {
      id = R.id.menu_header;
      ImageView menuHeader = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (menuHeader == null) {
        break missingId;
      }

      return new NavHeaderCallDirectoryBinding((ConstraintLayout) rootView, menuHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NavHeaderCallDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calling this with attachToParent true and a null parent throws NullPointerException at
   * addView, so a parent is required whenever attaching.
   */
  @NonNull
  public static NavHeaderCallDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nav_header_call_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
