/*
 * Binds the views of one item inflated from R.layout.call_directory_recycler_item to typed final
 * fields: images, texts, circular pictures, a divider, an image button and the root
 * ConstraintLayout. inflate builds the tree and always hands it to bind. bind walks eleven child
 * IDs in field order, so the order of these steps decides which absent view an error reports. It
 * throws at the first absent one and otherwise builds the holder.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class CallDirectoryRecyclerItemBinding {
  /**
   * Private and reached through getRoot; typed ConstraintLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView callDirectoryItemCall;

  @NonNull
  public final TextView callDirectoryItemCountry;

  @NonNull
  public final CircleImageView callDirectoryItemImg;

  @NonNull
  public final TextView callDirectoryItemName;

  @NonNull
  public final TextView callDirectoryItemStatus;

  @NonNull
  public final ImageView callDirectoryItemVip;

  /**
   * Not looked up by ID: bind assigns the root itself, so this field and getRoot() return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout callDirectoryRecyclerContainer;

  @NonNull
  public final CircleImageView circleImageView;

  @NonNull
  public final ImageView imageView7;

  /**
   * Typed as plain View, so bind accepts any view class under this ID with no cast; only a null
   * lookup fails.
   */
  @NonNull
  public final View itemDivider;

  @NonNull
  public final ImageButton noti;

  @NonNull
  public final TextView premium;

  private CallDirectoryRecyclerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView callDirectoryItemCall, @NonNull TextView callDirectoryItemCountry,
      @NonNull CircleImageView callDirectoryItemImg, @NonNull TextView callDirectoryItemName,
      @NonNull TextView callDirectoryItemStatus, @NonNull ImageView callDirectoryItemVip,
      @NonNull ConstraintLayout callDirectoryRecyclerContainer,
      @NonNull CircleImageView circleImageView, @NonNull ImageView imageView7,
      @NonNull View itemDivider, @NonNull ImageButton noti, @NonNull TextView premium) {
    this.rootView = rootView;
    this.callDirectoryItemCall = callDirectoryItemCall;
    this.callDirectoryItemCountry = callDirectoryItemCountry;
    this.callDirectoryItemImg = callDirectoryItemImg;
    this.callDirectoryItemName = callDirectoryItemName;
    this.callDirectoryItemStatus = callDirectoryItemStatus;
    this.callDirectoryItemVip = callDirectoryItemVip;
    this.callDirectoryRecyclerContainer = callDirectoryRecyclerContainer;
    this.circleImageView = circleImageView;
    this.imageView7 = imageView7;
    this.itemDivider = itemDivider;
    this.noti = noti;
    this.premium = premium;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallDirectoryRecyclerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the returned root stands alone until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallDirectoryRecyclerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent, if given, only shapes the root's layout
    // params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.call_directory_recycler_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallDirectoryRecyclerItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.call_directory_item_call;
      ImageView callDirectoryItemCall = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemCall == null) {
        break missingId;
      }

      id = R.id.call_directory_item_country;
      TextView callDirectoryItemCountry = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemCountry == null) {
        break missingId;
      }

      id = R.id.call_directory_item_img;
      CircleImageView callDirectoryItemImg = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemImg == null) {
        break missingId;
      }

      id = R.id.call_directory_item_name;
      TextView callDirectoryItemName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemName == null) {
        break missingId;
      }

      id = R.id.call_directory_item_status;
      TextView callDirectoryItemStatus = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemStatus == null) {
        break missingId;
      }

      id = R.id.call_directory_item_vip;
      ImageView callDirectoryItemVip = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (callDirectoryItemVip == null) {
        break missingId;
      }

      // The container is the root itself, not a child found by ID; this cast throws
      // ClassCastException if the root is another class, before circleImageView and the later IDs
      // are checked.
      ConstraintLayout callDirectoryRecyclerContainer = (ConstraintLayout) rootView;

      id = R.id.circleImageView;
      CircleImageView circleImageView = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (circleImageView == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.itemDivider;
      View itemDivider = ChildViewLookup.findChildViewById(id, rootView);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.noti;
      ImageButton noti = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (noti == null) {
        break missingId;
      }

      id = R.id.premium;
      TextView premium = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (premium == null) {
        break missingId;
      }

      // The root is cast again here, so rootView and callDirectoryRecyclerContainer hold one
      // object.
      return new CallDirectoryRecyclerItemBinding((ConstraintLayout) rootView, callDirectoryItemCall,
          callDirectoryItemCountry, callDirectoryItemImg, callDirectoryItemName,
          callDirectoryItemStatus, callDirectoryItemVip, callDirectoryRecyclerContainer,
          circleImageView, imageView7, itemDivider, noti, premium);
    }
    // id names the first lookup that returned null, and views after it were never checked. The
    // message looks like "com.evvoro.app:id/noti".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
