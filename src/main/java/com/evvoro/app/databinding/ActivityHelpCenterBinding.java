/*
 * Gives typed references to the views of the activity_help_center layout. inflate builds the tree
 * from that layout and hands its root to bind. bind looks up eight children by ID, takes main as
 * the root itself and passes all of them to the private constructor. If a lookup finds nothing,
 * bind throws with the name of that ID instead of returning a binding.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityHelpCenterBinding implements ViewBinding {
  /**
   * When built by bind, this is the same instance as main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as LinearLayout, so a view with this ID of any other type makes bind's cast throw
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout helpEmail;

  @NonNull
  public final LinearLayout helpInAppCall;

  @NonNull
  public final LinearLayout helpPhoneCall;

  @NonNull
  public final TextView helpPhoneDetail;

  @NonNull
  public final TextView helpRechargeHeading;

  @NonNull
  public final LinearLayout helpRechargeVideo;

  @NonNull
  public final NestedScrollView helpScroll;

  @NonNull
  public final Toolbar helpcenter;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Private; only bind calls it, after every lookup has returned a view.
   */
  private ActivityHelpCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout helpEmail, @NonNull LinearLayout helpInAppCall,
      @NonNull LinearLayout helpPhoneCall, @NonNull TextView helpPhoneDetail,
      @NonNull TextView helpRechargeHeading, @NonNull LinearLayout helpRechargeVideo,
      @NonNull NestedScrollView helpScroll, @NonNull Toolbar helpcenter,
      @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.helpEmail = helpEmail;
    this.helpInAppCall = helpInAppCall;
    this.helpPhoneCall = helpPhoneCall;
    this.helpPhoneDetail = helpPhoneDetail;
    this.helpRechargeHeading = helpRechargeHeading;
    this.helpRechargeVideo = helpRechargeVideo;
    this.helpScroll = helpScroll;
    this.helpcenter = helpcenter;
    this.main = main;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params; attaching happens below, so bind's checks run on a
    // view already in parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_help_center, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpCenterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in field order, and the first null leaves id naming that view.
    missingId: {
      id = R.id.help_email;
      LinearLayout helpEmail = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (helpEmail == null) {
        break missingId;
      }

      id = R.id.help_in_app_call;
      LinearLayout helpInAppCall = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (helpInAppCall == null) {
        break missingId;
      }

      id = R.id.help_phone_call;
      LinearLayout helpPhoneCall = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (helpPhoneCall == null) {
        break missingId;
      }

      id = R.id.help_phone_detail;
      TextView helpPhoneDetail = (TextView) ChildViewLookup.find(id, rootView);
      if (helpPhoneDetail == null) {
        break missingId;
      }

      id = R.id.help_recharge_heading;
      TextView helpRechargeHeading = (TextView) ChildViewLookup.find(id, rootView);
      if (helpRechargeHeading == null) {
        break missingId;
      }

      id = R.id.help_recharge_video;
      LinearLayout helpRechargeVideo = (LinearLayout) ChildViewLookup.find(id, rootView);
      if (helpRechargeVideo == null) {
        break missingId;
      }

      id = R.id.help_scroll;
      NestedScrollView helpScroll = (NestedScrollView) ChildViewLookup.find(id, rootView);
      if (helpScroll == null) {
        break missingId;
      }

      id = R.id.helpcenter;
      Toolbar helpcenter = (Toolbar) ChildViewLookup.find(id, rootView);
      if (helpcenter == null) {
        break missingId;
      }

      // No ID is assigned for main; the root must itself be a ConstraintLayout, or the cast throws
      // before any message is built.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityHelpCenterBinding((ConstraintLayout) rootView, helpEmail, helpInAppCall,
          helpPhoneCall, helpPhoneDetail, helpRechargeHeading, helpRechargeVideo, helpScroll,
          helpcenter, main);
    }
    // Example: if help_scroll is missing, the six lookups before it succeed, id is
    // R.id.help_scroll at the break, and that full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
