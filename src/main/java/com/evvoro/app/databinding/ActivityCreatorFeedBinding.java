/*
 * Binds the activity_creator_feed layout, a FrameLayout root holding a ViewPager2 feed inside a
 * SwipeRefreshLayout, progress bars, a state panel with text and a retry button, bottom navigation
 * and two hint images. inflate builds the tree, optionally attaches it and hands the root to bind.
 * bind resolves each required id in turn and builds the holder only when all eleven are present.
 * Otherwise it throws a NullPointerException naming the first missing one. The root doubles as
 * creatorFeedRoot.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityCreatorFeedBinding {
    private final FrameLayout rootView;

    public final TextView creatorFeedEmpty;

    public final ViewPager2 creatorFeedPager;

    public final ProgressBar creatorFeedProgress;

    public final SwipeRefreshLayout creatorFeedRefresh;

    public final MaterialButton creatorFeedRetry;

    /**
     * Assigned from the root by a cast in bind, not by lookup, so it is the same object getRoot
     * returns.
     */
    public final FrameLayout creatorFeedRoot;

    public final LinearLayout creatorFeedState;

    public final BottomNavigationView karmaBottomNavigation;

    public final FrameLayout videoBottomNavigationContainer;

    public final ProgressBar videoPlaybackTimeline;

    public final ImageView videoSwipeLeftHint;

    public final ImageView videoSwipeUpHint;

    private ActivityCreatorFeedBinding(FrameLayout rootView, TextView creatorFeedEmpty,
            ViewPager2 creatorFeedPager, ProgressBar creatorFeedProgress,
            SwipeRefreshLayout creatorFeedRefresh, MaterialButton creatorFeedRetry,
            FrameLayout creatorFeedRoot, LinearLayout creatorFeedState,
            BottomNavigationView karmaBottomNavigation,
            FrameLayout videoBottomNavigationContainer, ProgressBar videoPlaybackTimeline,
            ImageView videoSwipeLeftHint, ImageView videoSwipeUpHint) {
        this.rootView = rootView;
        this.creatorFeedEmpty = creatorFeedEmpty;
        this.creatorFeedPager = creatorFeedPager;
        this.creatorFeedProgress = creatorFeedProgress;
        this.creatorFeedRefresh = creatorFeedRefresh;
        this.creatorFeedRetry = creatorFeedRetry;
        this.creatorFeedRoot = creatorFeedRoot;
        this.creatorFeedState = creatorFeedState;
        this.karmaBottomNavigation = karmaBottomNavigation;
        this.videoBottomNavigationContainer = videoBottomNavigationContainer;
        this.videoPlaybackTimeline = videoPlaybackTimeline;
        this.videoSwipeLeftHint = videoSwipeLeftHint;
        this.videoSwipeUpHint = videoSwipeUpHint;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityCreatorFeedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root itself when asked, so bind always
     * receives the layout root; a null parent with attachToParent true throws NullPointerException
     * at addView.
     */
    public static ActivityCreatorFeedBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_creator_feed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in field order, and the first id that comes back null ends the block and is
     * named in the error, so supplying one missing id may reveal the next.
     */
    public static ActivityCreatorFeedBinding bind(View rootView) {
        int id;
        // Breaking out of this label jumps straight to the error path below, skipping the return.
        missingId: {
            id = R.id.creator_feed_empty;
            TextView creatorFeedEmpty = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedEmpty == null) {
                break missingId;
            }

            id = R.id.creator_feed_pager;
            ViewPager2 creatorFeedPager = (ViewPager2) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedPager == null) {
                break missingId;
            }

            id = R.id.creator_feed_progress;
            ProgressBar creatorFeedProgress = (ProgressBar) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedProgress == null) {
                break missingId;
            }

            id = R.id.creator_feed_refresh;
            // A view with this id of another type fails the cast with ClassCastException rather
            // than producing the missing-view error.
            SwipeRefreshLayout creatorFeedRefresh = (SwipeRefreshLayout) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedRefresh == null) {
                break missingId;
            }

            id = R.id.creator_feed_retry;
            MaterialButton creatorFeedRetry = (MaterialButton) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedRetry == null) {
                break missingId;
            }

            // Cast rather than looked up, so it cannot break the block; a root that is not a
            // FrameLayout throws ClassCastException here, after the first five lookups have
            // succeeded.
            FrameLayout creatorFeedRoot = (FrameLayout) rootView;

            id = R.id.creator_feed_state;
            LinearLayout creatorFeedState = (LinearLayout) ChildViewLookup.findViewChildById(id, rootView);
            if (creatorFeedState == null) {
                break missingId;
            }

            id = R.id.karma_bottom_navigation;
            BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findViewChildById(id, rootView);
            if (karmaBottomNavigation == null) {
                break missingId;
            }

            id = R.id.video_bottom_navigation_container;
            FrameLayout videoBottomNavigationContainer = (FrameLayout) ChildViewLookup.findViewChildById(id, rootView);
            if (videoBottomNavigationContainer == null) {
                break missingId;
            }

            id = R.id.video_playback_timeline;
            ProgressBar videoPlaybackTimeline = (ProgressBar) ChildViewLookup.findViewChildById(id, rootView);
            if (videoPlaybackTimeline == null) {
                break missingId;
            }

            id = R.id.video_swipe_left_hint;
            ImageView videoSwipeLeftHint = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (videoSwipeLeftHint == null) {
                break missingId;
            }

            id = R.id.video_swipe_up_hint;
            ImageView videoSwipeUpHint = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (videoSwipeUpHint == null) {
                break missingId;
            }

            // Reached only with every lookup non-null, so all fields of the new holder are set.
            return new ActivityCreatorFeedBinding((FrameLayout) rootView, creatorFeedEmpty,
                    creatorFeedPager, creatorFeedProgress, creatorFeedRefresh, creatorFeedRetry,
                    creatorFeedRoot, creatorFeedState, karmaBottomNavigation,
                    videoBottomNavigationContainer, videoPlaybackTimeline, videoSwipeLeftHint,
                    videoSwipeUpHint);
        }
        // id still holds the failed lookup, for example R.id.creator_feed_state when that view is
        // absent, and its resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
