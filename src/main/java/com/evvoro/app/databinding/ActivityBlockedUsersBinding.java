/*
 * Binds the activity_blocked_users layout, whose root is a RelativeLayout rather than a
 * ConstraintLayout. inflate creates the views and hands the root to bind. bind fetches five
 * children by ID in order, stops at the first absent one and reports it by resource name, or else
 * passes them all to the private constructor. getRoot and main return the same RelativeLayout.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityBlockedUsersBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout blockedEmptyState;

  /**
   * Identical to rootView; bind fills it by casting the root instead of searching for an ID.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ProgressBar progressBarblock;

  @NonNull
  public final RecyclerView recyclerViewBlock;

  @NonNull
  public final ImageButton refreshBlocklist;

  @NonNull
  public final Toolbar toolbarblock;

  /**
   * Only bind calls this, after each view has passed its null check, so no field can be null.
   */
  private ActivityBlockedUsersBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout blockedEmptyState, @NonNull RelativeLayout main,
      @NonNull ProgressBar progressBarblock, @NonNull RecyclerView recyclerViewBlock,
      @NonNull ImageButton refreshBlocklist, @NonNull Toolbar toolbarblock) {
    this.rootView = rootView;
    this.blockedEmptyState = blockedEmptyState;
    this.main = main;
    this.progressBarblock = progressBarblock;
    this.recyclerViewBlock = recyclerViewBlock;
    this.refreshBlocklist = refreshBlocklist;
    this.toolbarblock = toolbarblock;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlockedUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given container layout params, so the caller
    // places getRoot() in its window or hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockedUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root rather than the parent, which is what bind
    // must receive; attaching, when asked for, is done separately below.
    View root = inflater.inflate(R.layout.activity_blocked_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlockedUsersBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so at a break it names the view that failed. If
    // refresh_blocklist is absent, blocked_empty_state, progressBarblock and recycler_view_block
    // were already found, and toolbarblock is never searched.
    missingId: {
      id = R.id.blocked_empty_state;
      LinearLayout blockedEmptyState = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (blockedEmptyState == null) {
        break missingId;
      }

      // Cast rather than looked up; a root that is not a RelativeLayout fails here with
      // ClassCastException, not with the missing-view exception.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.progressBarblock;
      ProgressBar progressBarblock = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarblock == null) {
        break missingId;
      }

      id = R.id.recycler_view_block;
      RecyclerView recyclerViewBlock = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (recyclerViewBlock == null) {
        break missingId;
      }

      id = R.id.refresh_blocklist;
      ImageButton refreshBlocklist = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (refreshBlocklist == null) {
        break missingId;
      }

      id = R.id.toolbarblock;
      Toolbar toolbarblock = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarblock == null) {
        break missingId;
      }

      return new ActivityBlockedUsersBinding((RelativeLayout) rootView, blockedEmptyState, main,
          progressBarblock, recyclerViewBlock, refreshBlocklist, toolbarblock);
    }
    // Only reached through a break from the block above, because every successful path returns
    // inside it. The name from getResourceName makes the message readable instead of showing a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
