/*
 * Collects typed references to the views of R.layout.content_call_directory. These include a
 * toolbar, a bottom navigation bar, search controls, a swipe-to-refresh container, a RecyclerView,
 * a progress bar, empty-state and retry views, a switch and the ConstraintLayout root. inflate
 * builds the tree and forwards it to bind. bind resolves eighteen child IDs in field order and
 * reads rl directly from the root. It throws on the first absent ID and otherwise builds a holder
 * whose fields are all final.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ContentCallDirectoryBinding {
  /**
   * Also exposed as rl; bind fills both from the same root object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed Toolbar although looked up under R.id.appBar_Layout; bind's cast fails with
   * ClassCastException if that view is another class.
   */
  @NonNull
  public final Toolbar appBarLayout;

  @NonNull
  public final TextView creatorDiscoverEmpty;

  /**
   * Its ID is snake_case (creator_discover_refresh) while the neighbouring creatorDiscover fields
   * use camelCase IDs, so renames must follow each XML ID exactly.
   */
  @NonNull
  public final SwipeRefreshLayout creatorDiscoverRefresh;

  @NonNull
  public final MaterialButton creatorDiscoverRetry;

  @NonNull
  public final LinearLayout creatorDiscoverState;

  @NonNull
  public final TextView discoverBrand;

  @NonNull
  public final FrameLayout discoverContent;

  @NonNull
  public final FrameLayout discoverTopBar;

  @NonNull
  public final ImageButton giftnotice;

  @NonNull
  public final BottomNavigationView karmaBottomNavigation;

  @NonNull
  public final ImageButton onoffserver;

  @NonNull
  public final ProgressBar progressBarDirectory;

  @NonNull
  public final RecyclerView recyclerViewCallDirectory;

  /**
   * Not looked up by ID; it is the root itself, so rl and getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout rl;

  @NonNull
  public final EditText search234;

  @NonNull
  public final LinearLayout searchModeBar;

  @NonNull
  public final ImageButton searchicon;

  @NonNull
  public final ImageButton searchicona;

  @NonNull
  public final SwitchCompat switch10;

  private ContentCallDirectoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull Toolbar appBarLayout, @NonNull TextView creatorDiscoverEmpty,
      @NonNull SwipeRefreshLayout creatorDiscoverRefresh, @NonNull MaterialButton creatorDiscoverRetry,
      @NonNull LinearLayout creatorDiscoverState, @NonNull TextView discoverBrand,
      @NonNull FrameLayout discoverContent, @NonNull FrameLayout discoverTopBar,
      @NonNull ImageButton giftnotice, @NonNull BottomNavigationView karmaBottomNavigation,
      @NonNull ImageButton onoffserver, @NonNull ProgressBar progressBarDirectory,
      @NonNull RecyclerView recyclerViewCallDirectory, @NonNull ConstraintLayout rl,
      @NonNull EditText search234, @NonNull LinearLayout searchModeBar,
      @NonNull ImageButton searchicon, @NonNull ImageButton searchicona,
      @NonNull SwitchCompat switch10) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.creatorDiscoverEmpty = creatorDiscoverEmpty;
    this.creatorDiscoverRefresh = creatorDiscoverRefresh;
    this.creatorDiscoverRetry = creatorDiscoverRetry;
    this.creatorDiscoverState = creatorDiscoverState;
    this.discoverBrand = discoverBrand;
    this.discoverContent = discoverContent;
    this.discoverTopBar = discoverTopBar;
    this.giftnotice = giftnotice;
    this.karmaBottomNavigation = karmaBottomNavigation;
    this.onoffserver = onoffserver;
    this.progressBarDirectory = progressBarDirectory;
    this.recyclerViewCallDirectory = recyclerViewCallDirectory;
    this.rl = rl;
    this.search234 = search234;
    this.searchModeBar = searchModeBar;
    this.searchicon = searchicon;
    this.searchicona = searchicona;
    this.switch10 = switch10;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCallDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is left unattached and its own layout
    // attributes get no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCallDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with a parent it only derives the root's layout params, and
    // addView below handles attaching.
    View root = inflater.inflate(R.layout.content_call_directory, parent, false);
    if (attachToParent) {
      // NullPointerException if attachToParent is true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCallDirectoryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.appBar_Layout;
      // Lookups run in field order, so which ID an error names depends on this sequence. A
      // ClassCastException here means a view exists under this ID but is not a Toolbar.
      Toolbar appBarLayout = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.creatorDiscoverEmpty;
      TextView creatorDiscoverEmpty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverEmpty == null) {
        break missingId;
      }

      id = R.id.creator_discover_refresh;
      SwipeRefreshLayout creatorDiscoverRefresh = (SwipeRefreshLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverRefresh == null) {
        break missingId;
      }

      id = R.id.creatorDiscoverRetry;
      MaterialButton creatorDiscoverRetry = (MaterialButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverRetry == null) {
        break missingId;
      }

      id = R.id.creatorDiscoverState;
      LinearLayout creatorDiscoverState = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverState == null) {
        break missingId;
      }

      id = R.id.discover_brand;
      TextView discoverBrand = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (discoverBrand == null) {
        break missingId;
      }

      id = R.id.discover_content;
      FrameLayout discoverContent = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (discoverContent == null) {
        break missingId;
      }

      id = R.id.discover_top_bar;
      FrameLayout discoverTopBar = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (discoverTopBar == null) {
        break missingId;
      }

      id = R.id.giftnotice;
      ImageButton giftnotice = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (giftnotice == null) {
        break missingId;
      }

      id = R.id.karma_bottom_navigation;
      // The cast needs a Material BottomNavigationView or subclass under this ID, or bind ends in
      // ClassCastException rather than the missing-view message.
      BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findChildViewById(id, rootView);
      if (karmaBottomNavigation == null) {
        break missingId;
      }

      id = R.id.onoffserver;
      ImageButton onoffserver = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (onoffserver == null) {
        break missingId;
      }

      id = R.id.progressBarDirectory;
      ProgressBar progressBarDirectory = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarDirectory == null) {
        break missingId;
      }

      id = R.id.recycler_view_call_directory;
      RecyclerView recyclerViewCallDirectory = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (recyclerViewCallDirectory == null) {
        break missingId;
      }

      // rl is the root itself, taken without a lookup. If the root is not a ConstraintLayout, this
      // cast throws ClassCastException before search234 and the later IDs are checked.
      ConstraintLayout rl = (ConstraintLayout) rootView;

      id = R.id.search234;
      EditText search234 = (EditText) ChildViewLookup.findChildViewById(id, rootView);
      if (search234 == null) {
        break missingId;
      }

      id = R.id.searchModeBar;
      LinearLayout searchModeBar = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (searchModeBar == null) {
        break missingId;
      }

      id = R.id.searchicon;
      ImageButton searchicon = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (searchicon == null) {
        break missingId;
      }

      id = R.id.searchicona;
      ImageButton searchicona = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (searchicona == null) {
        break missingId;
      }

      id = R.id.switch10;
      SwitchCompat switch10 = (SwitchCompat) ChildViewLookup.findChildViewById(id, rootView);
      if (switch10 == null) {
        break missingId;
      }

      // rootView and rl receive the same object, cast twice.
      return new ContentCallDirectoryBinding((ConstraintLayout) rootView, appBarLayout,
          creatorDiscoverEmpty, creatorDiscoverRefresh, creatorDiscoverRetry,
          creatorDiscoverState, discoverBrand, discoverContent, discoverTopBar, giftnotice,
          karmaBottomNavigation, onoffserver, progressBarDirectory, recyclerViewCallDirectory, rl,
          search234, searchModeBar, searchicon, searchicona, switch10);
    }
    // id holds the first lookup that came back null, and views after it are never checked. If only
    // switch10 is absent, the message ends in "com.evvoro.app:id/switch10".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
