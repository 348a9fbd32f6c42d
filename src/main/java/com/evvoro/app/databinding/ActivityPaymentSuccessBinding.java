/*
 * Gives typed access to the views of the activity_payment_success layout. inflate builds the tree
 * from that resource, optionally adds it to a parent, and passes the root to bind. bind fetches
 * each required child by id and hands all of them to the private constructor. The object only
 * keeps these references, and bind throws rather than return a binding with a view missing.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityPaymentSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView paymentSuccess;

  @NonNull
  public final ConstraintLayout paymentSuccessContent;

  @NonNull
  public final LinearLayout paymentSuccessCopy;

  /**
   * Held as a plain View, so bind fetches it without a cast and no class check applies to it; any
   * view type at this id is accepted.
   */
  @NonNull
  public final View paymentSuccessHalo;

  @NonNull
  public final FrameLayout paymentSuccessIconContainer;

  @NonNull
  public final FrameLayout paymentSuccessVisual;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPaymentSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull TextView paymentSuccess,
      @NonNull ConstraintLayout paymentSuccessContent, @NonNull LinearLayout paymentSuccessCopy,
      @NonNull View paymentSuccessHalo, @NonNull FrameLayout paymentSuccessIconContainer,
      @NonNull FrameLayout paymentSuccessVisual, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.main = main;
    this.paymentSuccess = paymentSuccess;
    this.paymentSuccessContent = paymentSuccessContent;
    this.paymentSuccessCopy = paymentSuccessCopy;
    this.paymentSuccessHalo = paymentSuccessHalo;
    this.paymentSuccessIconContainer = paymentSuccessIconContainer;
    this.paymentSuccessVisual = paymentSuccessVisual;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; parent only shapes the root's layout parameters, and
    // attaching happens below when asked.
    View root = inflater.inflate(R.layout.activity_payment_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentSuccessBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // Every break leaves this block for the throw that follows it, with id naming the view not
    // found.
    missingId: {
      // main is the root cast to ConstraintLayout and needs no lookup; it can come before any id
      // assignment because no break can occur until id has been set.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.payment_success;
      TextView paymentSuccess = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccess == null) {
        break missingId;
      }

      id = R.id.payment_success_content;
      ConstraintLayout paymentSuccessContent = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccessContent == null) {
        break missingId;
      }

      id = R.id.payment_success_copy;
      LinearLayout paymentSuccessCopy = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccessCopy == null) {
        break missingId;
      }

      id = R.id.payment_success_halo;
      // No cast here, matching the field's View type.
      View paymentSuccessHalo = ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccessHalo == null) {
        break missingId;
      }

      id = R.id.payment_success_icon_container;
      FrameLayout paymentSuccessIconContainer = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccessIconContainer == null) {
        break missingId;
      }

      id = R.id.payment_success_visual;
      FrameLayout paymentSuccessVisual = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (paymentSuccessVisual == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is passed as both the root and main; the rest follow the constructor's parameter
      // order.
      return new ActivityPaymentSuccessBinding((ConstraintLayout) rootView, main, paymentSuccess,
          paymentSuccessContent, paymentSuccessCopy, paymentSuccessHalo, paymentSuccessIconContainer,
          paymentSuccessVisual, toolbar);
    }
    // Reached only via a break; the resource name of the missing id goes into the message of an
    // unchecked NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
