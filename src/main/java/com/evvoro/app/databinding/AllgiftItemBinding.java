/*
 * Ties the allgift_item layout, rooted in a ConstraintLayout, to sixteen typed, final view
 * references. inflate creates the layout and passes its root to bind, or a caller binds a root it
 * already has. bind looks up every child id in a fixed order and either returns a populated
 * instance or throws an exception naming the first id that found no view. Beyond these references
 * the instance holds no state, and no field other than the private root refers to the layout's
 * root view.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

/**
 * Holds references only; which of the five buttons is visible, and what each shows, is left to the
 * caller.
 */
public final class AllgiftItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The accept, delivered, pending, reject and rejected buttons are five separate views under five
   * separate ids; bind requires all five to exist, whichever ones a caller later shows.
   */
  @NonNull
  public final AppCompatButton allGiftAcceptButton;

  @NonNull
  public final LinearLayout allGiftAcceptRejectPendingDelivered;

  @NonNull
  public final AppCompatTextView allGiftCost;

  @NonNull
  public final AppCompatButton allGiftDeliveredButton;

  /**
   * allGiftImage is a single ImageView, while allGiftImages below is a LinearLayout under a
   * different id; the names differ only by the trailing s.
   */
  @NonNull
  public final ImageView allGiftImage;

  @NonNull
  public final LinearLayout allGiftImages;

  @NonNull
  public final AppCompatButton allGiftPendingButton;

  @NonNull
  public final CircleImageView allGiftPerson;

  @NonNull
  public final AppCompatTextView allGiftPersonname;

  @NonNull
  public final AppCompatButton allGiftRejectButton;

  @NonNull
  public final AppCompatButton allGiftRejectedButton;

  @NonNull
  public final AppCompatTextView allGiftTimeDate;

  @NonNull
  public final AppCompatTextView allGiftToFrom;

  /**
   * giftdelete is an AppCompatImageView and llgiftdelete a LinearLayout under its own id, so a
   * caller has to pick the right one for each use.
   */
  @NonNull
  public final AppCompatImageView giftdelete;

  @NonNull
  public final LinearLayout llgiftdelete;

  @NonNull
  public final LinearLayout lltimedate;

  /**
   * Private; bind is the only caller and reaches it only when every argument is non-null.
   */
  private AllgiftItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton allGiftAcceptButton,
      @NonNull LinearLayout allGiftAcceptRejectPendingDelivered,
      @NonNull AppCompatTextView allGiftCost, @NonNull AppCompatButton allGiftDeliveredButton,
      @NonNull ImageView allGiftImage, @NonNull LinearLayout allGiftImages,
      @NonNull AppCompatButton allGiftPendingButton, @NonNull CircleImageView allGiftPerson,
      @NonNull AppCompatTextView allGiftPersonname, @NonNull AppCompatButton allGiftRejectButton,
      @NonNull AppCompatButton allGiftRejectedButton, @NonNull AppCompatTextView allGiftTimeDate,
      @NonNull AppCompatTextView allGiftToFrom, @NonNull AppCompatImageView giftdelete,
      @NonNull LinearLayout llgiftdelete, @NonNull LinearLayout lltimedate) {
    this.rootView = rootView;
    this.allGiftAcceptButton = allGiftAcceptButton;
    this.allGiftAcceptRejectPendingDelivered = allGiftAcceptRejectPendingDelivered;
    this.allGiftCost = allGiftCost;
    this.allGiftDeliveredButton = allGiftDeliveredButton;
    this.allGiftImage = allGiftImage;
    this.allGiftImages = allGiftImages;
    this.allGiftPendingButton = allGiftPendingButton;
    this.allGiftPerson = allGiftPerson;
    this.allGiftPersonname = allGiftPersonname;
    this.allGiftRejectButton = allGiftRejectButton;
    this.allGiftRejectedButton = allGiftRejectedButton;
    this.allGiftTimeDate = allGiftTimeDate;
    this.allGiftToFrom = allGiftToFrom;
    this.giftdelete = giftdelete;
    this.llgiftdelete = llgiftdelete;
    this.lltimedate = lltimedate;
  }

  /**
   * Returns the same view bind received, the only reference to it in this binding.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllgiftItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllgiftItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than parent; the root
    // still gets layout params for parent, and attaching below requires parent to be non-null.
    View root = inflater.inflate(R.layout.allgift_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the written order and stop at the first null, so with several views missing
   * only the first is named. A view of the wrong type under any id, or a root that is not a
   * ConstraintLayout, throws ClassCastException instead.
   */
  @NonNull
  public static AllgiftItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    // Every failed lookup breaks here, leaving id set to the failing id for the message after the
    // block.
    missingId: {
      id = R.id.all_gift_accept_button;
      AppCompatButton allGiftAcceptButton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftAcceptButton == null) {
        break missingId;
      }

      // The longer cast line changes nothing: like every other lookup, a null result here ends the
      // search.
      id = R.id.all_gift_accept_reject_pending_delivered;
      LinearLayout allGiftAcceptRejectPendingDelivered =
          (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftAcceptRejectPendingDelivered == null) {
        break missingId;
      }

      id = R.id.all_gift_cost;
      AppCompatTextView allGiftCost = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftCost == null) {
        break missingId;
      }

      id = R.id.all_gift_delivered_button;
      AppCompatButton allGiftDeliveredButton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftDeliveredButton == null) {
        break missingId;
      }

      id = R.id.all_gift_image;
      ImageView allGiftImage = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftImage == null) {
        break missingId;
      }

      // Cast to LinearLayout, unlike allGiftImage above, so a different view type under this id
      // fails the cast rather than the null check.
      id = R.id.all_gift_images;
      LinearLayout allGiftImages = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftImages == null) {
        break missingId;
      }

      id = R.id.all_gift_pending_button;
      AppCompatButton allGiftPendingButton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftPendingButton == null) {
        break missingId;
      }

      id = R.id.all_gift_person;
      CircleImageView allGiftPerson = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftPerson == null) {
        break missingId;
      }

      id = R.id.all_gift_personname;
      AppCompatTextView allGiftPersonname = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftPersonname == null) {
        break missingId;
      }

      id = R.id.all_gift_reject_button;
      AppCompatButton allGiftRejectButton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftRejectButton == null) {
        break missingId;
      }

      id = R.id.all_gift_rejected_button;
      AppCompatButton allGiftRejectedButton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftRejectedButton == null) {
        break missingId;
      }

      id = R.id.all_gift_time_date;
      AppCompatTextView allGiftTimeDate = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftTimeDate == null) {
        break missingId;
      }

      id = R.id.all_gift_to_from;
      AppCompatTextView allGiftToFrom = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (allGiftToFrom == null) {
        break missingId;
      }

      id = R.id.giftdelete;
      AppCompatImageView giftdelete = (AppCompatImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftdelete == null) {
        break missingId;
      }

      id = R.id.llgiftdelete;
      LinearLayout llgiftdelete = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (llgiftdelete == null) {
        break missingId;
      }

      id = R.id.lltimedate;
      LinearLayout lltimedate = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (lltimedate == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned views; the root is cast to ConstraintLayout
      // only at this point, after every child was found.
      return new AllgiftItemBinding((ConstraintLayout) rootView, allGiftAcceptButton,
          allGiftAcceptRejectPendingDelivered, allGiftCost, allGiftDeliveredButton, allGiftImage,
          allGiftImages, allGiftPendingButton, allGiftPerson, allGiftPersonname, allGiftRejectButton,
          allGiftRejectedButton, allGiftTimeDate, allGiftToFrom, giftdelete, llgiftdelete,
          lltimedate);
    }
    // Resolves the failing id to its full resource name, e.g. one ending in id/lltimedate if that
    // last lookup was the one that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException carrying that name, so a catch for that type also covers a
    // layout missing a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
