/*
 * Gives typed access to the views of the activity_privacy layout. inflate builds the tree and
 * optionally adds it to a parent, then bind fetches each required child by id and passes them to
 * the private constructor, throwing if any is absent. main is the root itself rather than a
 * looked-up child.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityPrivacyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  /**
   * Both buttons share the Button type, so their constructor arguments can be swapped without a
   * compile error; only the ids in bind keep them apart.
   */
  @NonNull
  public final Button privacyDeleteAccount;

  @NonNull
  public final Button privacyEmail;

  @NonNull
  public final NestedScrollView privacyScroll;

  @NonNull
  public final LinearLayout privacySections;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPrivacyBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout main,
      @NonNull Button privacyDeleteAccount, @NonNull Button privacyEmail,
      @NonNull NestedScrollView privacyScroll, @NonNull LinearLayout privacySections,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.main = main;
    this.privacyDeleteAccount = privacyDeleteAccount;
    this.privacyEmail = privacyEmail;
    this.privacyScroll = privacyScroll;
    this.privacySections = privacySections;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not parent, comes back; a true attachToParent
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    missingId: {
      // The root doubles as main, so this step does no lookup and cannot fail by null; a root that
      // is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout main = (ConstraintLayout) rootView;

      // Lookups run in field order and stop at the first null, so with several views absent only
      // the earliest missing one in this order is named.
      id = R.id.privacy_delete_account;
      Button privacyDeleteAccount = (Button) ChildViewLookup.findChildViewById(id, rootView);
      if (privacyDeleteAccount == null) {
        break missingId;
      }

      id = R.id.privacy_email;
      Button privacyEmail = (Button) ChildViewLookup.findChildViewById(id, rootView);
      if (privacyEmail == null) {
        break missingId;
      }

      id = R.id.privacy_scroll;
      NestedScrollView privacyScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (privacyScroll == null) {
        break missingId;
      }

      id = R.id.privacy_sections;
      LinearLayout privacySections = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (privacySections == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityPrivacyBinding((ConstraintLayout) rootView, main, privacyDeleteAccount,
          privacyEmail, privacyScroll, privacySections, toolbar);
    }
    // id holds the failed lookup's id; its resource name completes the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
