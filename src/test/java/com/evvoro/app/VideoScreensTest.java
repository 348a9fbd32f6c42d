package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The creator video feed: a like, a comment, and reporting a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Test
    public void likeShowsTheServersCountAndACommentIsPostedAndCounted() throws Exception {
        JSONObject other = Screens.account("Ravi");
        CreatorVideoPagerAdapter.Holder video = firstVideo();
        Screens.post("https://api.videoapp.example/profile/videos/like/", new JSONObject()
                .put("token", other.getString("token")).put("video_id", video.boundVideoId).put("liked", true));
        video.like.performClick();
        Screens.until(() -> "2".contentEquals(video.likeCount.getText()));

        video.comments.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView comments = sheet.findViewById(R.id.video_comments_list);
        Screens.until(() -> sheet.findViewById(R.id.video_comments_progress).getVisibility() == View.GONE);
        ((EditText) sheet.findViewById(R.id.video_comment_input)).setText("Nice song");
        sheet.findViewById(R.id.video_comment_send).performClick();
        Screens.until(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("1", video.commentCount.getText().toString());
    }

    @Test
    public void reportedVideoLeavesTheCreatorsVideos() throws Exception {
        CreatorVideoPagerAdapter.Holder video = firstVideo();
        RecyclerView.Adapter<?> videos = video.getBindingAdapter();
        int before = videos.getItemCount();
        video.report.performClick();
        pickFirst();
        pickFirst();
        Screens.until(() -> videos.getItemCount() == before - 1);
    }

    /** Signs in a fan and opens the feed at its first video. */
    private static CreatorVideoPagerAdapter.Holder firstVideo() throws Exception {
        Screens.signIn("Asha");
        View decor = Screens.open(CreatorFeedActivity.class).getWindow().getDecorView();
        Screens.until(() -> decor.findViewById(R.id.video_like) != null);
        View like = decor.findViewById(R.id.video_like);
        View page = like;
        while (!(page.getParent() instanceof RecyclerView)) page = (View) page.getParent();
        return (CreatorVideoPagerAdapter.Holder) ((RecyclerView) page.getParent()).getChildViewHolder(page);
    }

    /** Taps the first entry of the list dialog just shown. */
    private static void pickFirst() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }
}
