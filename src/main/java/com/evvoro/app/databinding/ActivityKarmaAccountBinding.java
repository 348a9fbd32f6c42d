/*
 * Holds a typed reference to each view of the karma account layout: twenty-three public fields,
 * one of which is the root itself, plus the private root. Both inflate overloads build the view
 * tree and hand its root to bind. A caller that already has an inflated root can call bind
 * directly. bind looks up twenty-two ids in a fixed order and calls the private constructor only
 * when every lookup returned a view, so a finished binding never holds a null field and never
 * changes afterwards.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityKarmaAccountBinding {
  @NonNull
  public final Space accountActionEndSpace;

  @NonNull
  public final Space accountActionStartSpace;

  @NonNull
  public final AppCompatButton accountFemaleAddPoints;

  @NonNull
  public final LinearLayout accountHeader;

  @NonNull
  public final TextView accountHeroLabel;

  @NonNull
  public final TextView accountHeroSupportingText;

  @NonNull
  public final TextView accountHistoryLabel;

  @NonNull
  public final NestedScrollView accountScroll;

  @NonNull
  public final FrameLayout accountSummaryCard;

  @NonNull
  public final TextView accountSummaryLabel;

  @NonNull
  public final LinearLayout analysisbutton;

  @NonNull
  public final LinearLayoutCompat bttn;

  @NonNull
  public final LinearLayout bttn2;

  @NonNull
  public final LinearLayout buttns;

  @NonNull
  public final LinearLayout firstLayout;

  /**
   * Not looked up by id but taken from the root passed to bind, so it is the same object as
   * rootView and needs no null check.
   */
  @NonNull
  public final ConstraintLayout mainKarmaAccount;

  @NonNull
  public final LinearLayout passbook;

  @NonNull
  public final TextView pointAdded;

  @NonNull
  public final TextView pointOfferTxt;

  @NonNull
  public final TextView pointTotalTxt;

  @NonNull
  public final ProgressBar progressBar3;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Backing field for getRoot. bind passes the cast root both here and as mainKarmaAccount, so
   * both fields point at one ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. The constructor itself stores the references without checking them.
   */
  private ActivityKarmaAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Space accountActionEndSpace,
      @NonNull Space accountActionStartSpace, @NonNull AppCompatButton accountFemaleAddPoints,
      @NonNull LinearLayout accountHeader, @NonNull TextView accountHeroLabel,
      @NonNull TextView accountHeroSupportingText, @NonNull TextView accountHistoryLabel,
      @NonNull NestedScrollView accountScroll, @NonNull FrameLayout accountSummaryCard,
      @NonNull TextView accountSummaryLabel, @NonNull LinearLayout analysisbutton,
      @NonNull LinearLayoutCompat bttn, @NonNull LinearLayout bttn2, @NonNull LinearLayout buttns,
      @NonNull LinearLayout firstLayout, @NonNull ConstraintLayout mainKarmaAccount,
      @NonNull LinearLayout passbook, @NonNull TextView pointAdded, @NonNull TextView pointOfferTxt,
      @NonNull TextView pointTotalTxt, @NonNull ProgressBar progressBar3,
      @NonNull LinearLayout secondLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.accountActionEndSpace = accountActionEndSpace;
    this.accountActionStartSpace = accountActionStartSpace;
    this.accountFemaleAddPoints = accountFemaleAddPoints;
    this.accountHeader = accountHeader;
    this.accountHeroLabel = accountHeroLabel;
    this.accountHeroSupportingText = accountHeroSupportingText;
    this.accountHistoryLabel = accountHistoryLabel;
    this.accountScroll = accountScroll;
    this.accountSummaryCard = accountSummaryCard;
    this.accountSummaryLabel = accountSummaryLabel;
    this.analysisbutton = analysisbutton;
    this.bttn = bttn;
    this.bttn2 = bttn2;
    this.buttns = buttns;
    this.firstLayout = firstLayout;
    this.mainKarmaAccount = mainKarmaAccount;
    this.passbook = passbook;
    this.pointAdded = pointAdded;
    this.pointOfferTxt = pointOfferTxt;
    this.pointTotalTxt = pointTotalTxt;
    this.progressBar3 = progressBar3;
    this.secondLayout = secondLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received, which is the view to attach to a window or
    // parent.
    return rootView;
  }

  @NonNull
  public static ActivityKarmaAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKarmaAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attachToParent is true. The parent still supplies layout params
    // for the root's XML attributes, but attaching is left to the addView below, so inflate
    // returns the layout root rather than the parent and bind gets the right view.
    View root = inflater.inflate(R.layout.activity_karma_account, parent, false);
    if (attachToParent) {
      // Runs before bind, so the view is already in the parent when the lookups run. If a lookup
      // then fails, the exception propagates with the view still attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKarmaAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before searching, so a break leaves the block with id naming the
    // view that was not found. Only the first missing id is reported. For example, if both
    // point_added and toolbar are absent, the sequence stops at point_added and the message names
    // that id.
    missingId: {
      id = R.id.account_action_end_space;
      // The cast is not checked against the layout. If this id belongs to a view of another class,
      // a ClassCastException is thrown instead of the missing-view message.
      Space accountActionEndSpace = (Space) ChildViewLookup.find(id, rootView);
      if (accountActionEndSpace == null) {
        break missingId;
      }

      id = R.id.account_action_start_space;
      Space accountActionStartSpace = (Space) ChildViewLookup.find(id, rootView);
      if (accountActionStartSpace == null) {
        break missingId;
      }

      id = R.id.account_female_add_points;
      AppCompatButton accountFemaleAddPoints = (AppCompatButton) ChildViewLookup.find(id, rootView);
      if (accountFemaleAddPoints == null) {
        break missingId;
      }

      id = R.id.account_header;
      LinearLayout accountHeader = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (accountHeader == null) {
        break missingId;
      }

      id = R.id.account_hero_label;
      TextView accountHeroLabel = (TextView) ChildViewLookup.find(id, rootView);
      if (accountHeroLabel == null) {
        break missingId;
      }

      id = R.id.account_hero_supporting_text;
      TextView accountHeroSupportingText = (TextView) ChildViewLookup.find(id, rootView);
      if (accountHeroSupportingText == null) {
        break missingId;
      }

      id = R.id.account_history_label;
      TextView accountHistoryLabel = (TextView) ChildViewLookup.find(id, rootView);
      if (accountHistoryLabel == null) {
        break missingId;
      }

      id = R.id.account_scroll;
      NestedScrollView accountScroll = (NestedScrollView) ChildViewLookup.find(id, rootView);
      if (accountScroll == null) {
        break missingId;
      }

      id = R.id.account_summary_card;
      FrameLayout accountSummaryCard = (FrameLayout) ChildViewLookup.find(id, rootView);
      if (accountSummaryCard == null) {
        break missingId;
      }

      id = R.id.account_summary_label;
      TextView accountSummaryLabel = (TextView) ChildViewLookup.find(id, rootView);
      if (accountSummaryLabel == null) {
        break missingId;
      }

      id = R.id.analysisbutton;
      LinearLayout analysisbutton = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (analysisbutton == null) {
        break missingId;
      }

      id = R.id.bttn;
      LinearLayoutCompat bttn = (LinearLayoutCompat) ChildViewLookup.find(id, rootView);
      if (bttn == null) {
        break missingId;
      }

      id = R.id.bttn2;
      LinearLayout bttn2 = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (bttn2 == null) {
        break missingId;
      }

      id = R.id.buttns;
      LinearLayout buttns = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (buttns == null) {
        break missingId;
      }

      id = R.id.first_layout;
      LinearLayout firstLayout = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (firstLayout == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, so there is no null check. A root that is not a
      // ConstraintLayout throws ClassCastException here, but only after the fifteen lookups above
      // have all succeeded.
      ConstraintLayout mainKarmaAccount = (ConstraintLayout) rootView;

      id = R.id.passbook;
      LinearLayout passbook = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (passbook == null) {
        break missingId;
      }

      id = R.id.point_added;
      TextView pointAdded = (TextView) ChildViewLookup.find(id, rootView);
      if (pointAdded == null) {
        break missingId;
      }

      id = R.id.point_offer_txt;
      TextView pointOfferTxt = (TextView) ChildViewLookup.find(id, rootView);
      if (pointOfferTxt == null) {
        break missingId;
      }

      id = R.id.point_total_txt;
      TextView pointTotalTxt = (TextView) ChildViewLookup.find(id, rootView);
      if (pointTotalTxt == null) {
        break missingId;
      }

      id = R.id.progressBar3;
      ProgressBar progressBar3 = (ProgressBar) ChildViewLookup.find(id, rootView);
      if (progressBar3 == null) {
        break missingId;
      }

      id = R.id.second_layout;
      LinearLayout secondLayout = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.find(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null. The cast root is passed twice,
      // once as rootView and once as mainKarmaAccount.
      return new ActivityKarmaAccountBinding((ConstraintLayout) rootView, accountActionEndSpace,
          accountActionStartSpace, accountFemaleAddPoints, accountHeader, accountHeroLabel,
          accountHeroSupportingText, accountHistoryLabel, accountScroll, accountSummaryCard,
          accountSummaryLabel, analysisbutton, bttn, bttn2, buttns, firstLayout, mainKarmaAccount,
          passbook, pointAdded, pointOfferTxt, pointTotalTxt, progressBar3, secondLayout, toolbar);
    }
    // Reached only through a break, with id holding the failed lookup's id. getResourceName turns
    // it into the full package:type/entry name for the message, and throws
    // Resources.NotFoundException itself if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null guarantees that callers never receive a binding with a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
