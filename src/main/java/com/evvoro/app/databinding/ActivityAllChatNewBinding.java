/*
 * Wraps the views of the activity_all_chat_new layout in one object, with a typed, non-null field
 * for each child view, so callers avoid repeated lookups and casts. Instances come only from
 * inflate or bind. inflate builds the view tree from the layout and hands its root to bind, which
 * looks up every required child by ID and throws if one is absent. The root is kept privately and
 * also exposed as main, so both name the same ConstraintLayout, and no field changes after
 * construction.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityAllChatNewBinding {
  /**
   * Returned by getRoot; it is the same object as main, since both come from the view passed to
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout allChatContent;

  @NonNull
  public final TextView allChatEmptyState;

  @NonNull
  public final RecyclerView allmessageRecyclerView;

  @NonNull
  public final LinearLayout backLay;

  @NonNull
  public final ImageButton deleteallBtn;

  @NonNull
  public final BottomNavigationView karmaBottomNavigation;

  /**
   * Not looked up by ID: bind fills it by casting the root view itself, so it is always identical
   * to rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView mynameToolbar;

  @NonNull
  public final ProgressBar progressBar27;

  @NonNull
  public final Toolbar toolbarAllMsg;

  /**
   * Private, so bind is the only way to build an instance, and every argument has passed a null
   * check before it gets here.
   */
  private ActivityAllChatNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout allChatContent, @NonNull TextView allChatEmptyState,
      @NonNull RecyclerView allmessageRecyclerView, @NonNull LinearLayout backLay,
      @NonNull ImageButton deleteallBtn, @NonNull BottomNavigationView karmaBottomNavigation,
      @NonNull ConstraintLayout main, @NonNull TextView mynameToolbar,
      @NonNull ProgressBar progressBar27, @NonNull Toolbar toolbarAllMsg) {
    this.rootView = rootView;
    this.allChatContent = allChatContent;
    this.allChatEmptyState = allChatEmptyState;
    this.allmessageRecyclerView = allmessageRecyclerView;
    this.backLay = backLay;
    this.deleteallBtn = deleteallBtn;
    this.karmaBottomNavigation = karmaBottomNavigation;
    this.main = main;
    this.mynameToolbar = mynameToolbar;
    this.progressBar27 = progressBar27;
    this.toolbarAllMsg = toolbarAllMsg;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllChatNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout params from a parent and is not
    // attached; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllChatNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed because an inflater told to attach returns the parent instead of the
    // inflated root, and bind needs the layout's own root. The parent here only supplies layout
    // params, and attaching is done explicitly on the next lines.
    View root = inflater.inflate(R.layout.activity_all_chat_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllChatNewBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block, which skips the constructor call and
    // falls through to the throw below. Lookups run in the written order and stop at the first
    // null.
    missingId: {
      id = R.id.all_chat_content;
      FrameLayout allChatContent = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (allChatContent == null) {
        break missingId;
      }

      id = R.id.all_chat_empty_state;
      TextView allChatEmptyState = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (allChatEmptyState == null) {
        break missingId;
      }

      id = R.id.allmessageRecyclerView;
      RecyclerView allmessageRecyclerView = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (allmessageRecyclerView == null) {
        break missingId;
      }

      id = R.id.back_lay;
      LinearLayout backLay = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (backLay == null) {
        break missingId;
      }

      id = R.id.deleteall_btn;
      ImageButton deleteallBtn = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (deleteallBtn == null) {
        break missingId;
      }

      id = R.id.karma_bottom_navigation;
      BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findChildViewById(id, rootView);
      if (karmaBottomNavigation == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root of another type throws ClassCastException
      // here instead of the NullPointerException below.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.myname_toolbar;
      TextView mynameToolbar = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (mynameToolbar == null) {
        break missingId;
      }

      id = R.id.progressBar27;
      ProgressBar progressBar27 = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBar27 == null) {
        break missingId;
      }

      id = R.id.toolbar_all_msg;
      Toolbar toolbarAllMsg = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarAllMsg == null) {
        break missingId;
      }

      return new ActivityAllChatNewBinding((ConstraintLayout) rootView, allChatContent,
          allChatEmptyState, allmessageRecyclerView, backLay, deleteallBtn,
          karmaBottomNavigation, main, mynameToolbar, progressBar27, toolbarAllMsg);
    }
    // getResourceName turns the integer ID into a readable resource name. For example, if only
    // back_lay is absent, the three lookups before it succeed, id is R.id.back_lay, and the
    // message ends in id/back_lay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
