/*
 * Drives the creator feed activity under Robolectric against ScreenDriver's sign-in and server,
 * and reaches each creator page and its current clip through nested pagers whose first child is a
 * RecyclerView. The tests write "not-a-token" into the stored token to make replies fail, and
 * write the real token back to make them succeed. The order of those setToken calls therefore
 * decides which branch each later step sees. Reflection reads the activity's private player, to
 * check play state and the current media item, and SwipeRefreshLayout's private listener, to run a
 * refresh without a gesture.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The creator feed: deck and window replies, a clip's buttons and taps, and the safety choices. */
@RunWith(RobolectricTestRunner.class)
public class CreatorFeedScreenTest {

    @Test
    public void deckClipButtonsOpenTheProfileLikeCommentCallAndPause() throws Exception {
        // Sign in first so the feed's requests carry a valid token.
        ScreenDriver.signIn("Asha");
        // Signed-in creators are online, so their call buttons reach the call's permission check.
        for (int n = 1; n <= 4; n++) ScreenDriver.creator(n);
        CreatorFeedActivity feed = ScreenDriver.open(CreatorFeedActivity.class);
        // clip blocks until the deck and the first creator's video window have both loaded, so the
        // buttons below exist.
        CreatorVideoPagerAdapter.Holder clip = clip(feed);
        // The bottom bar's height must come from the dimension resource rather than from a layout
        // default.
        assertEquals(feed.getResources().getDimensionPixelSize(R.dimen.karma_bottom_navigation_content_height),
                feed.findViewById(R.id.karma_bottom_navigation).getLayoutParams().height);

        // Both the name and the picture target lead to the same profile screen.
        clip.name.performClick();
        assertEquals(".Buddy_Profiles", ScreenDriver.started(feed));
        clip.creatorDpTarget.performClick();
        assertEquals(".Buddy_Profiles", ScreenDriver.started(feed));

        // The like and unlike replies update this same item object, so the awaits compare its
        // count with the value saved here.
        CreatorVideoItem video = video(feed);
        int likes = video.likeCount;
        // A double tap on the thumbnail sets liked at once, and the server reply later raises the
        // count by one. The like button then clears it, and the count returns to the saved value.
        doubleTap(clip.thumbnail);
        assertTrue(video.liked);
        ScreenDriver.await("the like reply", () -> video.likeCount == likes + 1);
        clip.like.performClick();
        assertFalse(video.liked);
        ScreenDriver.await("the unlike reply", () -> video.likeCount == likes);

        // The comments dialog is dismissed so that it does not sit over the buttons tapped next.
        clip.comments.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Idling lets the queued permission request run before the last request is read.
        clip.audio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.RECORD_AUDIO,
                shadowOf(feed).getLastRequestedPermission().requestedPermissions[0]);
        clip.video.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The video call asks for two permissions only when the creator has video enabled;
        // otherwise the feed shows the unavailable message.
        if (currentPage(feed).creator.videoEnabled) {
            assertEquals(2, shadowOf(feed).getLastRequestedPermission().requestedPermissions.length);
        } else {
            assertTrue(ScreenDriver.shows(feed, R.string.karma_legacy_user_temporarily_unavailable));
        }

        // The player may start in either state, so the second press is compared with the first.
        clip.playPause.performClick();
        boolean playing = feedPlayer(feed).getPlayWhenReady();
        clip.playPause.performClick();
        assertEquals(!playing, feedPlayer(feed).getPlayWhenReady());

        // Paging to the next creator activates its clip in the player.
        feed.creatorPager.setCurrentItem(1, false);
        // Waits for the second page's window and clip. The await then retries until the player's
        // current item URI equals the clip's playable URL, and a missing item or configuration
        // throws and counts as not yet.
        clip(feed);
        ScreenDriver.await("the next creator's clip", () -> {
            try {
                return video(feed).playableUrl().equals(
                        feedPlayer(feed).getCurrentMediaItem().localConfiguration.uri.toString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void failedDeckRefreshesAndFailedLikeReportAndBlockAreUndoneOrReported() throws Exception {
        // The real token is kept for later, and the bad one makes the first deck request fail.
        String token = ScreenDriver.signIn("Ravi").getString("token");
        setToken("not-a-token");
        CreatorFeedActivity feed = ScreenDriver.open(CreatorFeedActivity.class);
        ScreenDriver.await("the failed deck", () -> ScreenDriver.shows(feed, R.string.video_feed_load_failed));

        setToken(token);
        // With the real token back, the refresh loads the deck again.
        pullToRefresh(feed);
        CreatorVideoPagerAdapter.Holder clip = clip(feed);
        CreatorVideoItem video = video(feed);
        // With a bad token, the like flips at once and is undone when the reply fails.
        setToken("not-a-token");
        boolean liked = video.liked;
        clip.like.performClick();
        assertEquals(!liked, video.liked);
        ScreenDriver.await("the undone like", () -> video.liked == liked);

        // Item 0 leads to a second list, where item 3 sends the report; with the bad token it
        // fails.
        clip.report.performClick();
        chooseItem(0);
        chooseItem(3);
        ScreenDriver.await("the failed report", () -> ScreenDriver.shows(feed, R.string.karma_legacy_please_try_again));
        // Both failures show the same message, so the first toast is cleared or the next await
        // would match it at once.
        SafeToast.dismissActive();
        clip.report.performClick();
        chooseItem(1);
        ScreenDriver.await("the failed block", () -> ScreenDriver.shows(feed, R.string.karma_legacy_please_try_again));

        // With the token restored, the block succeeds and the creator drops out of the deck, one
        // item fewer.
        setToken(token);
        int creators = feed.adapter.getItemCount();
        clip.report.performClick();
        chooseItem(1);
        ScreenDriver.await("the block", () -> feed.adapter.getItemCount() == creators - 1);
    }

    @Test
    public void focusedLaunchShowsTheChosenCreatorOrTheLoadFailure() throws Exception {
        // The creator and video come from the normal deck so that the focus intent names ones the
        // server knows.
        String token = ScreenDriver.signIn("Mona").getString("token");
        CreatorFeedActivity deck = ScreenDriver.open(CreatorFeedActivity.class);
        clip(deck);
        CreatorFeedItem creator = currentPage(deck).creator;
        CreatorVideoItem video = video(deck);
        Intent focus = new Intent(RuntimeEnvironment.getApplication(), CreatorFeedActivity.class)
                .putExtra(CreatorFeedActivity.EXTRA_CREATOR_ID, creator.profileId)
                .putExtra(CreatorFeedActivity.EXTRA_FOCUS_VIDEO_ID, video.id);

        CreatorFeedActivity focused = ScreenDriver.open(CreatorFeedActivity.class, focus);
        // A focused launch loads a single creator, positioned on the requested video.
        ScreenDriver.await("the focused creator", () -> focused.adapter.getItemCount() == 1);
        assertEquals(video.id, video(focused).id);

        setToken("not-a-token");
        // The same intent with a bad token shows the window load failure instead.
        CreatorFeedActivity failed = ScreenDriver.open(CreatorFeedActivity.class, focus);
        ScreenDriver.await("the failed window", () -> ScreenDriver.shows(failed, R.string.video_feed_load_failed));
        setToken(token);
    }

    /** Waits for the current creator page and its clip, with the creator's video window loaded. */
    private static CreatorVideoPagerAdapter.Holder clip(CreatorFeedActivity feed) throws Exception {
        // The null page is checked first; the holder is null until the pager binds the current
        // position.
        ScreenDriver.await("a creator page with its window", () -> {
            CreatorFeedAdapter.Holder page = currentPage(feed);
            return page != null && page.creator.windowLoaded && clipOf(page) != null;
        });
        return clipOf(currentPage(feed));
    }

    private static CreatorFeedAdapter.Holder currentPage(CreatorFeedActivity feed) {
        // The view holder comes from the inner RecyclerView at the pager's current item, so it is
        // null while that page is off screen or not yet laid out.
        RecyclerView pages = (RecyclerView) feed.creatorPager.getChildAt(0);
        return (CreatorFeedAdapter.Holder) pages.findViewHolderForAdapterPosition(feed.creatorPager.getCurrentItem());
    }

    private static CreatorVideoPagerAdapter.Holder clipOf(CreatorFeedAdapter.Holder page) {
        RecyclerView clips = (RecyclerView) page.pager.getChildAt(0);
        return (CreatorVideoPagerAdapter.Holder) clips.findViewHolderForAdapterPosition(page.pager.getCurrentItem());
    }

    private static CreatorVideoItem video(CreatorFeedActivity feed) {
        CreatorFeedAdapter.Holder page = currentPage(feed);
        // The inner pager's current item indexes the creator's videos list directly.
        return page.creator.videos.get(page.pager.getCurrentItem());
    }

    private static androidx.media3.common.Player feedPlayer(CreatorFeedActivity feed) throws Exception {
        // The activity's field "player" is private, so it is read by reflection.
        java.lang.reflect.Field player = CreatorFeedActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return (androidx.media3.common.Player) player.get(feed);
    }

    /** Picks an entry of the list dialog shown last. */
    private static void chooseItem(int index) {
        // This assumes the latest dialog is an androidx AlertDialog with a list, laid out so that
        // getChildAt(index) returns a row.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = ((AlertDialog) dialog).getListView();
        items.performItemClick(items.getChildAt(index), index, items.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void doubleTap(View view) {
        // Two down/up pairs share one down time: each up comes 30 ms after its down, and the
        // second down comes 100 ms after the first.
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            long at = now + tap * 100L;
            view.dispatchTouchEvent(MotionEvent.obtain(now, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, at + 30, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pullToRefresh(CreatorFeedActivity feed) throws Exception {
        // Calls the layout's private mListener directly, the same handler a pull would reach,
        // without simulating the drag.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.findViewById(R.id.creator_feed_refresh))).onRefresh();
    }

    private static void setToken(String token) {
        // commit writes synchronously, so the next request already reads the new token.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", token).commit();
    }
}
