/*
 * Binds the activity_favourite layout to typed fields. inflate builds the tree and passes its root
 * to bind, which looks up each required child by id and either returns a fully filled instance or
 * throws, naming the first absent id. The root must be a ConstraintLayout and is exposed both
 * through getRoot and as main.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityFavouriteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout friendsContent;

  @NonNull
  public final TextView friendsCount;

  @NonNull
  public final LinearLayout friendsEmptyState;

  @NonNull
  public final BottomNavigationView karmaBottomNavigation;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final RecyclerView recyclerViewFav;

  @NonNull
  public final Toolbar toolbarfav;

  private ActivityFavouriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout friendsContent, @NonNull TextView friendsCount,
      @NonNull LinearLayout friendsEmptyState,
      @NonNull BottomNavigationView karmaBottomNavigation, @NonNull ConstraintLayout main,
      @NonNull RecyclerView recyclerViewFav, @NonNull Toolbar toolbarfav) {
    this.rootView = rootView;
    this.friendsContent = friendsContent;
    this.friendsCount = friendsCount;
    this.friendsEmptyState = friendsEmptyState;
    this.karmaBottomNavigation = karmaBottomNavigation;
    this.main = main;
    this.recyclerViewFav = recyclerViewFav;
    this.toolbarfav = toolbarfav;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFavouriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFavouriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only supplies layout params, and addView
    // below attaches when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_favourite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFavouriteBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Lookups follow field order, friends_content through toolbarfav; if both friends_count and
    // toolbarfav were absent, the error would name only friends_count.
    missingId: {
      id = R.id.friends_content;
      LinearLayout friendsContent = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (friendsContent == null) {
        break missingId;
      }

      id = R.id.friends_count;
      TextView friendsCount = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (friendsCount == null) {
        break missingId;
      }

      id = R.id.friends_empty_state;
      LinearLayout friendsEmptyState = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (friendsEmptyState == null) {
        break missingId;
      }

      id = R.id.karma_bottom_navigation;
      // The cast assumes the view with this id is a BottomNavigationView; a different widget there
      // throws ClassCastException rather than the missing-view error.
      BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findChildViewById(id, rootView);
      if (karmaBottomNavigation == null) {
        break missingId;
      }

      // main is the root itself and needs no lookup; a root that is not a ConstraintLayout fails
      // on this cast.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.recycler_view_fav;
      RecyclerView recyclerViewFav = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (recyclerViewFav == null) {
        break missingId;
      }

      id = R.id.toolbarfav;
      Toolbar toolbarfav = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarfav == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root goes in twice, as the private root
      // and as main.
      return new ActivityFavouriteBinding((ConstraintLayout) rootView, friendsContent, friendsCount,
          friendsEmptyState, karmaBottomNavigation, main, recyclerViewFav, toolbarfav);
    }
    // Only a break reaches here, so id is the first missing id, and its resource name, such as one
    // ending in id/toolbarfav, tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
