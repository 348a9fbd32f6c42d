/*
 * Holds typed references to the views of the activity_rating_deep layout under its
 * ConstraintLayout root. Inflation and binding are split: inflate builds the tree from the layout
 * resource and passes it to bind. Bind looks up each child by ID, casts it and hands all of them
 * to the private constructor in one call. Bind can also wrap a tree that is already inflated. A
 * missing child aborts bind with an exception before any binding object exists.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null once
 * an object exists.
 */
public final class ActivityRatingDeepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton block1;

  @NonNull
  public final CircleImageView buddyuri1;

  @NonNull
  public final LinearLayout callback1;

  @NonNull
  public final TextView charges1;

  /**
   * Kept as a plain View because bind does no cast for it, so any view class carrying
   * charges_divider1 is accepted.
   */
  @NonNull
  public final View chargesDivider1;

  @NonNull
  public final LinearLayout chargesll1;

  @NonNull
  public final LinearLayout clDetail1;

  @NonNull
  public final TextView durationtext1;

  @NonNull
  public final TextView earned1;

  /**
   * Like chargesDivider1, this field is left uncast in bind.
   */
  @NonNull
  public final View earnedDivider1;

  @NonNull
  public final LinearLayout earnedll1;

  @NonNull
  public final ImageView favourite1;

  @NonNull
  public final TextView firstDetail1;

  @NonNull
  public final ImageView friendActionIcon;

  @NonNull
  public final TextView maftext1;

  /**
   * This is the same object as rootView, exposed publicly; bind assigns both from the one root
   * view.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout markasfavourite1;

  @NonNull
  public final MaterialRatingBar rating1;

  @NonNull
  public final TextView ratingBlockHeading;

  @NonNull
  public final ConstraintLayout ratingBottomAction;

  @NonNull
  public final TextView ratingBuddyname1;

  @NonNull
  public final TextView ratingQuestionHeading;

  @NonNull
  public final NestedScrollView ratingScroll;

  @NonNull
  public final TextView ratingSelection1;

  @NonNull
  public final Toolbar ratingToolbar;

  @NonNull
  public final ImageView ratingverified1;

  @NonNull
  public final AppCompatButton sendrating1;

  /**
   * The parameter order must match the argument list in bind exactly. Many parameters share a type
   * (TextView, LinearLayout, ImageView), so swapping two of them still compiles but binds the
   * wrong views.
   */
  private ActivityRatingDeepBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton block1, @NonNull CircleImageView buddyuri1,
      @NonNull LinearLayout callback1, @NonNull TextView charges1, @NonNull View chargesDivider1,
      @NonNull LinearLayout chargesll1, @NonNull LinearLayout clDetail1,
      @NonNull TextView durationtext1, @NonNull TextView earned1, @NonNull View earnedDivider1,
      @NonNull LinearLayout earnedll1, @NonNull ImageView favourite1,
      @NonNull TextView firstDetail1, @NonNull ImageView friendActionIcon,
      @NonNull TextView maftext1, @NonNull ConstraintLayout main,
      @NonNull LinearLayout markasfavourite1, @NonNull MaterialRatingBar rating1,
      @NonNull TextView ratingBlockHeading, @NonNull ConstraintLayout ratingBottomAction,
      @NonNull TextView ratingBuddyname1, @NonNull TextView ratingQuestionHeading,
      @NonNull NestedScrollView ratingScroll, @NonNull TextView ratingSelection1,
      @NonNull Toolbar ratingToolbar, @NonNull ImageView ratingverified1,
      @NonNull AppCompatButton sendrating1) {
    this.rootView = rootView;
    this.block1 = block1;
    this.buddyuri1 = buddyuri1;
    this.callback1 = callback1;
    this.charges1 = charges1;
    this.chargesDivider1 = chargesDivider1;
    this.chargesll1 = chargesll1;
    this.clDetail1 = clDetail1;
    this.durationtext1 = durationtext1;
    this.earned1 = earned1;
    this.earnedDivider1 = earnedDivider1;
    this.earnedll1 = earnedll1;
    this.favourite1 = favourite1;
    this.firstDetail1 = firstDetail1;
    this.friendActionIcon = friendActionIcon;
    this.maftext1 = maftext1;
    this.main = main;
    this.markasfavourite1 = markasfavourite1;
    this.rating1 = rating1;
    this.ratingBlockHeading = ratingBlockHeading;
    this.ratingBottomAction = ratingBottomAction;
    this.ratingBuddyname1 = ratingBuddyname1;
    this.ratingQuestionHeading = ratingQuestionHeading;
    this.ratingScroll = ratingScroll;
    this.ratingSelection1 = ratingSelection1;
    this.ratingToolbar = ratingToolbar;
    this.ratingverified1 = ratingverified1;
    this.sendrating1 = sendrating1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout object that main holds.
    return rootView;
  }

  @NonNull
  public static ActivityRatingDeepBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and detached, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRatingDeepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. Attaching is done by hand below, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_rating_deep, parent, false);
    if (attachToParent) {
      // If bind throws afterwards, the root has already been added to parent and stays there.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRatingDeepBinding bind(@NonNull View rootView) {
    // Any required child view that is not found ends in an exception naming its ID.
    int id;
    // Each step stores the ID in id before its lookup. When a lookup returns null, the break
    // therefore leaves id naming exactly that view, and control jumps to the message code after
    // the block.
    missingId: {
      // Lookups run in alphabetical order of the field names. When several views are missing, only
      // the first one in that order is reported.
      id = R.id.block1;
      // A view found under this ID but of another class fails the cast with a ClassCastException,
      // not the missing-view message.
      AppCompatButton block1 = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (block1 == null) {
        break missingId;
      }

      id = R.id.buddyuri1;
      CircleImageView buddyuri1 = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (buddyuri1 == null) {
        break missingId;
      }

      id = R.id.callback1;
      LinearLayout callback1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (callback1 == null) {
        break missingId;
      }

      id = R.id.charges1;
      TextView charges1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (charges1 == null) {
        break missingId;
      }

      id = R.id.charges_divider1;
      View chargesDivider1 = ChildViewLookup.findChildViewById(id, rootView);
      if (chargesDivider1 == null) {
        break missingId;
      }

      id = R.id.chargesll1;
      LinearLayout chargesll1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (chargesll1 == null) {
        break missingId;
      }

      id = R.id.cl_detail1;
      LinearLayout clDetail1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (clDetail1 == null) {
        break missingId;
      }

      id = R.id.durationtext1;
      TextView durationtext1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (durationtext1 == null) {
        break missingId;
      }

      id = R.id.earned1;
      TextView earned1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (earned1 == null) {
        break missingId;
      }

      id = R.id.earned_divider1;
      View earnedDivider1 = ChildViewLookup.findChildViewById(id, rootView);
      if (earnedDivider1 == null) {
        break missingId;
      }

      id = R.id.earnedll1;
      LinearLayout earnedll1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (earnedll1 == null) {
        break missingId;
      }

      id = R.id.favourite1;
      ImageView favourite1 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (favourite1 == null) {
        break missingId;
      }

      id = R.id.first_detail1;
      TextView firstDetail1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (firstDetail1 == null) {
        break missingId;
      }

      id = R.id.friend_action_icon;
      ImageView friendActionIcon = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (friendActionIcon == null) {
        break missingId;
      }

      id = R.id.maftext1;
      TextView maftext1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (maftext1 == null) {
        break missingId;
      }

      // The root is cast here, partway through the sequence. A missing view earlier in the order
      // is therefore reported before a root that is not a ConstraintLayout would fail this cast.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.markasfavourite1;
      LinearLayout markasfavourite1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (markasfavourite1 == null) {
        break missingId;
      }

      id = R.id.rating1;
      MaterialRatingBar rating1 = (MaterialRatingBar) ChildViewLookup.findChildViewById(id, rootView);
      if (rating1 == null) {
        break missingId;
      }

      id = R.id.rating_block_heading;
      TextView ratingBlockHeading = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingBlockHeading == null) {
        break missingId;
      }

      id = R.id.rating_bottom_action;
      ConstraintLayout ratingBottomAction = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingBottomAction == null) {
        break missingId;
      }

      id = R.id.rating_buddyname1;
      TextView ratingBuddyname1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingBuddyname1 == null) {
        break missingId;
      }

      id = R.id.rating_question_heading;
      TextView ratingQuestionHeading = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingQuestionHeading == null) {
        break missingId;
      }

      id = R.id.rating_scroll;
      NestedScrollView ratingScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingScroll == null) {
        break missingId;
      }

      id = R.id.rating_selection1;
      TextView ratingSelection1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingSelection1 == null) {
        break missingId;
      }

      id = R.id.rating_toolbar;
      Toolbar ratingToolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingToolbar == null) {
        break missingId;
      }

      id = R.id.ratingverified1;
      ImageView ratingverified1 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (ratingverified1 == null) {
        break missingId;
      }

      id = R.id.sendrating1;
      AppCompatButton sendrating1 = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (sendrating1 == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. rootView is cast again for the private field,
      // giving the same object as main.
      return new ActivityRatingDeepBinding((ConstraintLayout) rootView, block1, buddyuri1,
          callback1, charges1, chargesDivider1, chargesll1, clDetail1, durationtext1, earned1,
          earnedDivider1, earnedll1, favourite1, firstDetail1, friendActionIcon, maftext1, main,
          markasfavourite1, rating1, ratingBlockHeading, ratingBottomAction, ratingBuddyname1,
          ratingQuestionHeading, ratingScroll, ratingSelection1, ratingToolbar, ratingverified1,
          sendrating1);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if every earlier lookup succeeded and sendrating1 is missing, id holds
    // R.id.sendrating1 and the message ends with that ID's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
