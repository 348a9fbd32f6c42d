/*
 * Binds the activity_about_us layout: its ConstraintLayout root plus the email action, the scroll
 * view, three LinearLayout rows and the toolbar become typed public fields. inflate creates the
 * hierarchy and delegates to bind. bind looks up each child by ID in a fixed order and builds the
 * instance only when all of them are present; otherwise it throws, naming the first missing ID.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * View binding for the activity_about_us layout.
 */
public final class ActivityAboutUsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout aboutEmailAction;

  @NonNull
  public final NestedScrollView aboutScroll;

  /**
   * Refers to the same object as rootView; bind fills both from the one root view, so main is the
   * root itself.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout privacyLayout;

  @NonNull
  public final LinearLayout refundLl;

  @NonNull
  public final LinearLayout termConLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAboutUsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout aboutEmailAction, @NonNull NestedScrollView aboutScroll,
      @NonNull ConstraintLayout main, @NonNull LinearLayout privacyLayout,
      @NonNull LinearLayout refundLl, @NonNull LinearLayout termConLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.aboutEmailAction = aboutEmailAction;
    this.aboutScroll = aboutScroll;
    this.main = main;
    this.privacyLayout = privacyLayout;
    this.refundLl = refundLl;
    this.termConLayout = termConLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout parameters; attaching happens through addView, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // id always holds the ID of the view being looked up, so if any lookup returns null the
    // fall-through below reports that ID.
    int id = R.id.about_email_action;
    LinearLayout aboutEmailAction = ChildViewLookup.findView(id, rootView);
    if (aboutEmailAction != null) {
      id = R.id.about_scroll;
      NestedScrollView aboutScroll = ChildViewLookup.findView(id, rootView);
      if (aboutScroll != null) {
        // main needs no lookup or null check because it is the root cast to ConstraintLayout; a
        // root of another type fails here with ClassCastException before privacyLayout is
        // searched.
        ConstraintLayout main = (ConstraintLayout) rootView;
        id = R.id.privacy_layout;
        LinearLayout privacyLayout = ChildViewLookup.findView(id, rootView);
        if (privacyLayout != null) {
          id = R.id.refund_ll;
          LinearLayout refundLl = ChildViewLookup.findView(id, rootView);
          if (refundLl != null) {
            id = R.id.term_con_layout;
            LinearLayout termConLayout = ChildViewLookup.findView(id, rootView);
            if (termConLayout != null) {
              id = R.id.toolbar;
              Toolbar toolbar = ChildViewLookup.findView(id, rootView);
              if (toolbar != null) {
                return new ActivityAboutUsBinding((ConstraintLayout) rootView, aboutEmailAction,
                    aboutScroll, main, privacyLayout, refundLl, termConLayout, toolbar);
              }
            }
          }
        }
      }
    }
    // Reached only after a failed lookup; for instance, a missing toolbar leaves id as
    // R.id.toolbar, and the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
