/*
 * Sets up a BottomNavigationView for an activity. Items are unlabeled and centred, and the bar's
 * height and bottom padding grow by the navigation-bar inset. The chat slot becomes chat for
 * creators and videos for everyone else, and an unread badge is counted from the local chat store.
 * Picking another tab starts that tab's activity and finishes the current one with no animation.
 * bind and refreshUnreadBadge each read the creator flag from default preferences under
 * MY_IS_CREATOR, so both agree on which tab carries the badge.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** Keeps the bottom-nav hierarchy and badge behavior consistent across Home-navigation. */
final class KarmaBottomNavigation {
  /**
   * Holds static helpers only and is never instantiated.
   */
  private KarmaBottomNavigation() {}

  public static void bind(@NonNull Activity activity, @NonNull BottomNavigationView nav, int selectedItemId) {
    nav.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_UNLABELED);
    nav.setItemGravity(Gravity.CENTER);
    int dimension = activity.getResources().getDimensionPixelSize(R.dimen.karma_bottom_navigation_content_height);
    // The starting padding is captured once, so each time insets are applied the bar starts from
    // the original padding instead of adding to it.
    int paddingStart = nav.getPaddingStart();
    int paddingTop = nav.getPaddingTop();
    int paddingEnd = nav.getPaddingEnd();
    ViewCompat.setOnApplyWindowInsetsListener(nav, new WindowInsetsListener(
            dimension, paddingStart, paddingTop, paddingEnd, 0));
    // Asks for insets right away, so the listener also runs when insets were already handed out
    // before it was set.
    ViewCompat.requestApplyInsets(nav);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    boolean isCreator = prefs.getBoolean("MY_IS_CREATOR", false);
    MenuItem chatItem = nav.getMenu().findItem(R.id.bottom_chat);
    // The menu may lack this item, so its absence is tolerated.
    if (chatItem != null) {
      chatItem.setTitle(isCreator ? R.string.karma_bottom_chat : R.string.karma_bottom_videos);
      chatItem.setIcon(isCreator ? R.drawable.ic_chat_black : R.drawable.ic_karma_videos);
    }
    refreshUnreadBadge(activity, nav);
    // The initial selection is made before the selection listener is set, so it does not start a
    // new activity.
    nav.setSelectedItemId(selectedItemId);
    nav.setOnItemReselectedListener(KarmaBottomNavigation::onNavItemReselected);
    nav.setOnItemSelectedListener(new BuddyProfileMenuHandler(selectedItemId, isCreator, activity));
  }

  /**
   * Sets the height to base plus the bottom navigation-bar inset; for example, a base of 56px with
   * a 48px inset gives 104px and 48px of bottom padding. Layout params and padding are written
   * only when they change, which avoids needless relayouts, and the insets are returned unconsumed
   * for other views. The view must already have layout params.
   */
  static WindowInsetsCompat applyBottomInsets(
          int baseHeight,
          int startPadding,
          int topPadding,
          int endPadding,
          View view,
          WindowInsetsCompat windowInsets) {
    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    int requiredHeight = baseHeight + insets.bottom;
    if (layoutParams.height != requiredHeight) {
      layoutParams.height = requiredHeight;
      view.setLayoutParams(layoutParams);
    }
    if (view.getPaddingBottom() != insets.bottom) {
      view.setPaddingRelative(startPadding, topPadding, endPadding, insets.bottom);
    }
    return windowInsets;
  }

  static boolean onNavItemSelected(
          int currentItemId,
          boolean isCreator, Activity activity, MenuItem item) {
    int itemId = item.getItemId();
    // Tapping the current tab counts as handled without navigating; an unknown id returns false,
    // so the item is not selected.
    if (itemId == currentItemId) return true;
    Class<?> targetActivity;
    if (itemId == R.id.bottom_discover) targetActivity = CallDirectoryActivity.class;
    else if (itemId == R.id.bottom_chat)
      targetActivity = isCreator ? All_chat_New.class : CreatorFeedActivity.class;
    else if (itemId == R.id.bottom_calls) targetActivity = All_call.class;
    else if (itemId == R.id.bottom_friends) targetActivity = Favourite.class;
    else if (itemId == R.id.bottom_you) targetActivity = My_Profile.class;
    else return false;

    Intent intent = new Intent(activity, targetActivity);
    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and drops
    // the activities above it; finishing this activity and using 0,0 transitions then makes the
    // swap instant.
    intent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
    activity.finish();
    return true;
  }

  static void onNavItemReselected(@NonNull MenuItem ignoredItem) {
    // Reselecting the active tab does nothing.
  }

  public static void refreshUnreadBadge(@NonNull Activity activity, @NonNull BottomNavigationView nav) {
    boolean isCreator = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("MY_IS_CREATOR", false);
    // Creators get the badge on the chat tab and everyone else on the profile tab, since their
    // chat slot shows videos; the other tab is always cleared, so changing role leaves no stale
    // badge.
    int chatItemId = isCreator ? R.id.bottom_chat : R.id.bottom_you;
    int unreadTotal = unreadCount(activity);
    int clearedItemId = isCreator ? R.id.bottom_you : R.id.bottom_chat;
    nav.removeBadge(clearedItemId);
    if (unreadTotal <= 0) {
      nav.removeBadge(chatItemId);
    } else {
      BadgeDrawable badge = nav.getOrCreateBadge(chatItemId);
      badge.setVisible(true);
      badge.setNumber(unreadTotal);
      // Three characters match the 999 cap in unreadCount.
      badge.setMaxCharacterCount(3);
    }
  }

  /**
   * Returns 0 when no user id is stored.
   */
  public static int unreadCount(@NonNull Activity activity) {
    String userId = PreferenceManager.getDefaultSharedPreferences(activity).getString("USER_ID", "").trim();
    if (userId.isEmpty()) return 0;
    int total = 0;
    try {
      for (ChatThreadSummary thread : ChatLocalStore.get(activity).recentThreads(userId)) {
        // Negative counts add nothing and the running sum is capped at each step, so 990 plus 15
        // gives 999 and the total cannot overflow.
        total = Math.min(999, total + Math.max(0, thread.unreadCount));
      }
    } catch (Throwable ignored) {}
    return total;
  }
}
