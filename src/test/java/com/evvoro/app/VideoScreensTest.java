/*
 * Exercises the creator video feed through its view holders and dialogs. firstVideo() signs a fan
 * in, opens CreatorFeedActivity and walks up from the first like button to the page's holder. One
 * test likes a video through the UI, then posts and deletes a comment, and leaves likes and
 * comments as it found them. The other reports a video through two list dialogs and waits for it
 * to leave the adapter. A second account likes the video directly at the server, so the expected
 * count is known rather than read off the screen.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The creator video feed: a like, a comment and its deletion, and reporting a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void likeShowsTheServersCountAndACommentIsPostedCountedAndDeleted() throws Exception {
        JSONObject other = ScreenDriver.account("Ravi");
        CreatorVideoPagerAdapter.Holder video = firstVideo();
        // The second account's like sets a known baseline: its reply's like_count, which the fan's
        // tap must raise by one.
        int likes = like(other, video.boundVideoId, true);
        video.like.performClick();
        // For example, if the other account's like leaves 7, the screen must show 8 after the
        // fan's tap.
        ScreenDriver.await("the like", () -> String.valueOf(likes + 1).contentEquals(video.likeCount.getText()));

        video.comments.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView comments = sheet.findViewById(R.id.video_comments_list);
        // The sheet loads comments asynchronously; the progress view turning GONE marks the list
        // as filled, so its size can be read.
        ScreenDriver.await("the comments", () -> sheet.findViewById(R.id.video_comments_progress).getVisibility() == View.GONE);
        // The count is read after loading, so the new comment must make it exactly count + 1.
        int count = comments.getAdapter().getItemCount();
        ((EditText) sheet.findViewById(R.id.video_comment_input)).setText("Nice song");
        sheet.findViewById(R.id.video_comment_send).performClick();
        ScreenDriver.await("the comment added", () -> comments.getAdapter().getItemCount() == count + 1);
        // The video's comment counter on the page must follow the list.
        assertEquals(String.valueOf(count + 1), video.commentCount.getText().toString());

        // The own comment's menu deletes it, and the like is taken back: the video is as it was.
        comments.getChildAt(0).findViewById(R.id.video_comment_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never shown, so its listener is called directly with the first item, which
        // the test expects to delete the comment.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        ScreenDriver.await("the comment deleted", () -> comments.getAdapter().getItemCount() == count);
        video.like.performClick();
        ScreenDriver.await("the like taken back", () -> String.valueOf(likes).contentEquals(video.likeCount.getText()));
        // Unliking with the other account puts the server's count back to its value before the
        // test.
        like(other, video.boundVideoId, false);
    }

    @Test
    public void reportedVideoLeavesTheCreatorsVideos() throws Exception {
        CreatorVideoPagerAdapter.Holder video = firstVideo();
        // getBindingAdapter is the videos adapter this page is bound to, whose size the report
        // must shrink.
        RecyclerView.Adapter<?> videos = video.getBindingAdapter();
        int before = videos.getItemCount();
        video.report.performClick();
        // The report tap leads to two list dialogs in a row, and the first entry of each is
        // picked.
        pickFirst();
        pickFirst();
        ScreenDriver.await("the video removed", () -> videos.getItemCount() == before - 1);
    }

    /** Signs in a fan and opens the feed at its first video. */
    private static CreatorVideoPagerAdapter.Holder firstVideo() throws Exception {
        ScreenDriver.signIn("Asha");
        View decor = ScreenDriver.open(CreatorFeedActivity.class).getWindow().getDecorView();
        // The feed fills asynchronously; a like button appears only once a page is bound.
        ScreenDriver.await("the feed", () -> decor.findViewById(R.id.video_like) != null);
        View like = decor.findViewById(R.id.video_like);
        View page = like;
        while (!(page.getParent() instanceof RecyclerView)) page = (View) page.getParent();
        return (CreatorVideoPagerAdapter.Holder) ((RecyclerView) page.getParent()).getChildViewHolder(page);
    }

    private static int like(JSONObject account, long videoId, boolean liked) throws Exception {
        // Posts straight to the server, past the app, and returns the like_count from its reply
        // after the change.
        return ScreenDriver.post("https://api.videoapp.example/profile/videos/like/", new JSONObject()
                .put("token", account.getString("token")).put("video_id", videoId).put("liked", liked)).getInt("like_count");
    }

    /** Taps the first entry of the list dialog just shown. */
    private static void pickFirst() {
        // Idling lets the dialog show; performItemClick at position 0 runs the list's item click
        // listener as a tap would.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }
}
