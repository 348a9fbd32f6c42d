/*
 * Gives typed access to the activity_refund layout: its root ConstraintLayout, a help text, a
 * NestedScrollView and a toolbar. Inflating goes through bind, which looks up each child by ID. It
 * either returns a complete binding or throws an exception naming the first child it could not
 * find.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityRefundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView refundPurchaseHelp;

  @NonNull
  public final NestedScrollView refundScroll;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRefundBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout main,
      @NonNull TextView refundPurchaseHelp, @NonNull NestedScrollView refundScroll,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.main = main;
    this.refundPurchaseHelp = refundPurchaseHelp;
    this.refundScroll = refundScroll;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRefundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRefundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching is done by hand below, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_refund, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRefundBinding bind(@NonNull View rootView) {
    // Casting first means a root of the wrong class fails with a ClassCastException before any
    // child lookup.
    ConstraintLayout main = (ConstraintLayout) rootView;

    // Any required child view that is not found ends in an exception naming its ID.
    int id;
    // Lookups run in the order help text, scroll view, toolbar. id is updated before each one, so
    // a break leaves it on the lookup that failed.
    missingId: {
      id = R.id.refund_purchase_help;
      TextView refundPurchaseHelp = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (refundPurchaseHelp == null) {
        break missingId;
      }

      id = R.id.refund_scroll;
      NestedScrollView refundScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (refundScroll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityRefundBinding((ConstraintLayout) rootView, main, refundPurchaseHelp,
          refundScroll, toolbar);
    }
    // For example, if only the toolbar is missing, id is R.id.toolbar and getResourceName gives
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
