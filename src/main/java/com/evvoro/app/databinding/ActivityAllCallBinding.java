/*
 * Binds the activity_all_call layout. A FrameLayout, a TextView, an ImageButton, a RecyclerView, a
 * material BottomNavigationView, a ProgressBar and a Toolbar become typed fields beside the
 * ConstraintLayout root, which is also exposed as main. inflate creates the hierarchy from
 * R.layout.activity_all_call and passes it to bind. bind resolves the seven child IDs in order and
 * throws, naming the first one that is absent.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

/**
 * View binding for the activity_all_call layout.
 */
public final class ActivityAllCallBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout callHistoryContent;

  @NonNull
  public final TextView callHistoryEmptyState;

  @NonNull
  public final ImageButton deleteallcallBtn;

  @NonNull
  public final RecyclerView historyrecyclerview;

  @NonNull
  public final BottomNavigationView karmaBottomNavigation;

  /**
   * Same object as rootView; bind supplies the cast root for both.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar pballcall;

  @NonNull
  public final Toolbar toolbar2;

  /**
   * Private: instances come only from bind, which ensures every argument is non-null.
   */
  private ActivityAllCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout callHistoryContent, @NonNull TextView callHistoryEmptyState,
      @NonNull ImageButton deleteallcallBtn, @NonNull RecyclerView historyrecyclerview,
      @NonNull BottomNavigationView karmaBottomNavigation, @NonNull ConstraintLayout main,
      @NonNull ProgressBar pballcall, @NonNull Toolbar toolbar2) {
    this.rootView = rootView;
    this.callHistoryContent = callHistoryContent;
    this.callHistoryEmptyState = callHistoryEmptyState;
    this.deleteallcallBtn = deleteallcallBtn;
    this.historyrecyclerview = historyrecyclerview;
    this.karmaBottomNavigation = karmaBottomNavigation;
    this.main = main;
    this.pballcall = pballcall;
    this.toolbar2 = toolbar2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent shape the layout parameters; the
    // addView that follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_all_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllCallBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so the failure path can read which ID was being
    // searched when the chain broke.
    int id = R.id.call_history_content;
    FrameLayout callHistoryContent = ChildViewLookup.findView(id, rootView);
    if (callHistoryContent != null) {
      id = R.id.call_history_empty_state;
      TextView callHistoryEmptyState = ChildViewLookup.findView(id, rootView);
      if (callHistoryEmptyState != null) {
        id = R.id.deleteallcall_btn;
        ImageButton deleteallcallBtn = ChildViewLookup.findView(id, rootView);
        if (deleteallcallBtn != null) {
          id = R.id.historyrecyclerview;
          RecyclerView historyrecyclerview = ChildViewLookup.findView(id, rootView);
          if (historyrecyclerview != null) {
            id = R.id.karma_bottom_navigation;
            BottomNavigationView karmaBottomNavigation = ChildViewLookup.findView(id, rootView);
            if (karmaBottomNavigation != null) {
              // Cast instead of looked up, so it cannot be null, but it throws ClassCastException
              // for a root of another type, before pballcall and toolbar2 are searched.
              ConstraintLayout main = (ConstraintLayout) rootView;
              id = R.id.pballcall;
              ProgressBar pballcall = ChildViewLookup.findView(id, rootView);
              if (pballcall != null) {
                id = R.id.toolbar2;
                Toolbar toolbar2 = ChildViewLookup.findView(id, rootView);
                if (toolbar2 != null) {
                  return new ActivityAllCallBinding((ConstraintLayout) rootView, callHistoryContent,
                      callHistoryEmptyState, deleteallcallBtn, historyrecyclerview,
                      karmaBottomNavigation, main, pballcall, toolbar2);
                }
              }
            }
          }
        }
      }
    }
    // Example: with every view present except toolbar2, six lookups succeed and id is
    // R.id.toolbar2, so the NullPointerException message is the prefix plus that ID's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
