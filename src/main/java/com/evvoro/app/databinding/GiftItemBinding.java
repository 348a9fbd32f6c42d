/*
 * Keeps typed references to the views of the gift_item layout, whose root is a ConstraintLayout.
 * The inflate overloads create the layout and call bind, which reuses the root as giftRow, looks
 * up four children by id and builds the holder; the first child not found makes bind throw with
 * that id's resource name.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class GiftItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root; bind assigns it from the root view rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout giftRow;

  @NonNull
  public final AppCompatTextView giftcost;

  /**
   * Declared as a plain View, so bind applies no cast and any view class under giftdivider is
   * accepted.
   */
  @NonNull
  public final View giftdivider;

  @NonNull
  public final AppCompatImageView giftimage;

  @NonNull
  public final AppCompatTextView giftname;

  private GiftItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout giftRow,
      @NonNull AppCompatTextView giftcost, @NonNull View giftdivider,
      @NonNull AppCompatImageView giftimage, @NonNull AppCompatTextView giftname) {
    this.rootView = rootView;
    this.giftRow = giftRow;
    this.giftcost = giftcost;
    this.giftdivider = giftdivider;
    this.giftimage = giftimage;
    this.giftname = giftname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving the caller to add the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GiftItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gift_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GiftItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first, before id is assigned: a root that is not a ConstraintLayout fails here with
      // ClassCastException and never reaches the missing-view message.
      ConstraintLayout giftRow = (ConstraintLayout) rootView;

      id = R.id.giftcost;
      AppCompatTextView giftcost = (AppCompatTextView) ChildViewLookup.findChildView(id, rootView);
      if (giftcost == null) {
        break missingId;
      }

      id = R.id.giftdivider;
      View giftdivider = ChildViewLookup.findChildView(id, rootView);
      if (giftdivider == null) {
        break missingId;
      }

      id = R.id.giftimage;
      AppCompatImageView giftimage = (AppCompatImageView) ChildViewLookup.findChildView(id, rootView);
      if (giftimage == null) {
        break missingId;
      }

      id = R.id.giftname;
      AppCompatTextView giftname = (AppCompatTextView) ChildViewLookup.findChildView(id, rootView);
      if (giftname == null) {
        break missingId;
      }

      return new GiftItemBinding((ConstraintLayout) rootView, giftRow, giftcost, giftdivider,
          giftimage, giftname);
    }
    // id is the lookup that returned null; for example, if giftcost and giftdivider resolve but
    // giftimage does not, giftimage is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
