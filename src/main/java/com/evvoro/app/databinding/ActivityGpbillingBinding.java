/*
 * Gives typed references to the views of the activity_gpbilling layout. Either inflate overload
 * builds the view tree from that layout and passes its root to bind. bind finds each required
 * child by ID, casts it to its declared widget type and hands them all to the private constructor,
 * so every field is set once and never changes. If a child is missing, bind throws an exception
 * that names the absent ID. A layout edit that drops or renames one of these IDs therefore fails
 * as soon as the screen is bound.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityGpbillingBinding implements ViewBinding {
  /**
   * When the binding is built by bind, this is the same object as main; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so bind accepts any view type with this ID and applies no cast.
   */
  @NonNull
  public final View gpbillingSurface;

  @NonNull
  public final Toolbar gpbillingtoolbar;

  @NonNull
  public final LinearLayoutCompat gpbll;

  @NonNull
  public final ImageView imageView3;

  /**
   * The name TextViews and price Buttons run in matching pairs, itemname2 to itemname8 and
   * itemprice2 to itemprice8, seven of each.
   */
  @NonNull
  public final TextView itemname2;

  @NonNull
  public final TextView itemname3;

  @NonNull
  public final TextView itemname4;

  @NonNull
  public final TextView itemname5;

  @NonNull
  public final TextView itemname6;

  @NonNull
  public final TextView itemname7;

  @NonNull
  public final TextView itemname8;

  @NonNull
  public final Button itemprice2;

  @NonNull
  public final Button itemprice3;

  @NonNull
  public final Button itemprice4;

  @NonNull
  public final Button itemprice5;

  @NonNull
  public final Button itemprice6;

  @NonNull
  public final Button itemprice7;

  @NonNull
  public final Button itemprice8;

  /**
   * Not a separate child: bind fills it by casting the root itself, so it aliases rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBarGoogle;

  /**
   * Private, so instances come only from bind, which passes a non-null value for every argument.
   */
  private ActivityGpbillingBinding(@NonNull ConstraintLayout rootView,
      @NonNull View gpbillingSurface, @NonNull Toolbar gpbillingtoolbar,
      @NonNull LinearLayoutCompat gpbll, @NonNull ImageView imageView3,
      @NonNull TextView itemname2, @NonNull TextView itemname3, @NonNull TextView itemname4,
      @NonNull TextView itemname5, @NonNull TextView itemname6, @NonNull TextView itemname7,
      @NonNull TextView itemname8, @NonNull Button itemprice2, @NonNull Button itemprice3,
      @NonNull Button itemprice4, @NonNull Button itemprice5, @NonNull Button itemprice6,
      @NonNull Button itemprice7, @NonNull Button itemprice8, @NonNull ConstraintLayout main,
      @NonNull ProgressBar progressBarGoogle) {
    this.rootView = rootView;
    this.gpbillingSurface = gpbillingSurface;
    this.gpbillingtoolbar = gpbillingtoolbar;
    this.gpbll = gpbll;
    this.imageView3 = imageView3;
    this.itemname2 = itemname2;
    this.itemname3 = itemname3;
    this.itemname4 = itemname4;
    this.itemname5 = itemname5;
    this.itemname6 = itemname6;
    this.itemname7 = itemname7;
    this.itemname8 = itemname8;
    this.itemprice2 = itemprice2;
    this.itemprice3 = itemprice3;
    this.itemprice4 = itemprice4;
    this.itemprice5 = itemprice5;
    this.itemprice6 = itemprice6;
    this.itemprice7 = itemprice7;
    this.itemprice8 = itemprice8;
    this.main = main;
    this.progressBarGoogle = progressBarGoogle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The root given to bind, typed as ConstraintLayout because bind cast it to that type.
    return rootView;
  }

  @NonNull
  public static ActivityGpbillingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so inflation builds no layout params for the root from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpbillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, and adds the view below instead;
    // parent is still passed so the root's layout params are built from it.
    View root = inflater.inflate(R.layout.activity_gpbilling, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required ID is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGpbillingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The labeled block lets any failed lookup leave with id still holding the ID that failed;
    // falling out of the block is the only way to reach the throw.
    missingId: {
      id = R.id.gpbilling_surface;
      View gpbillingSurface = ChildViewLookup.find(id, rootView);
      if (gpbillingSurface == null) {
        break missingId;
      }

      id = R.id.gpbillingtoolbar;
      // If a view with this ID exists but is not a Toolbar, the cast throws ClassCastException;
      // only a missing view reaches the null branch.
      Toolbar gpbillingtoolbar = (Toolbar) ChildViewLookup.find(id, rootView);
      if (gpbillingtoolbar == null) {
        break missingId;
      }

      id = R.id.gpbll;
      LinearLayoutCompat gpbll = (LinearLayoutCompat) ChildViewLookup.find(id, rootView);
      if (gpbll == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = (ImageView) ChildViewLookup.find(id, rootView);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.itemname2;
      TextView itemname2 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname2 == null) {
        break missingId;
      }

      id = R.id.itemname3;
      TextView itemname3 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname3 == null) {
        break missingId;
      }

      id = R.id.itemname4;
      TextView itemname4 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname4 == null) {
        break missingId;
      }

      id = R.id.itemname5;
      TextView itemname5 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname5 == null) {
        break missingId;
      }

      id = R.id.itemname6;
      TextView itemname6 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname6 == null) {
        break missingId;
      }

      id = R.id.itemname7;
      TextView itemname7 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname7 == null) {
        break missingId;
      }

      id = R.id.itemname8;
      TextView itemname8 = (TextView) ChildViewLookup.find(id, rootView);
      if (itemname8 == null) {
        break missingId;
      }

      id = R.id.itemprice2;
      Button itemprice2 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice2 == null) {
        break missingId;
      }

      id = R.id.itemprice3;
      Button itemprice3 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice3 == null) {
        break missingId;
      }

      id = R.id.itemprice4;
      Button itemprice4 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice4 == null) {
        break missingId;
      }

      id = R.id.itemprice5;
      Button itemprice5 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice5 == null) {
        break missingId;
      }

      id = R.id.itemprice6;
      Button itemprice6 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice6 == null) {
        break missingId;
      }

      id = R.id.itemprice7;
      Button itemprice7 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice7 == null) {
        break missingId;
      }

      id = R.id.itemprice8;
      Button itemprice8 = (Button) ChildViewLookup.find(id, rootView);
      if (itemprice8 == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so id still holds R.id.itemprice8 here; a root
      // that is not a ConstraintLayout throws ClassCastException, not the missing-view error.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBarGoogle;
      ProgressBar progressBarGoogle = (ProgressBar) ChildViewLookup.find(id, rootView);
      if (progressBarGoogle == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so the root field and main hold the same
      // instance.
      return new ActivityGpbillingBinding((ConstraintLayout) rootView, gpbillingSurface,
          gpbillingtoolbar, gpbll, imageView3, itemname2, itemname3, itemname4, itemname5, itemname6,
          itemname7, itemname8, itemprice2, itemprice3, itemprice4, itemprice5, itemprice6,
          itemprice7, itemprice8, main, progressBarGoogle);
    }
    // Example: if itemname5 is absent, the block exits with id equal to R.id.itemname5 and the
    // message ends with that resource's full name; the views found before it are dropped.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned; a binding either has every view or is not created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
