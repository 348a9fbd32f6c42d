/*
 * Three screen tests against the server. One opens the rating screen for a creator the caller was
 * made a friend of through a direct friends-set request. One cancels the photo picker of the
 * profile uploader. One opens the agent screen with a token that cannot be matched. Each test
 * checks what the user would see or which screen comes next.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rating screen's friend state after its sync, a cancelled photo pick, and a failed agent load. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    @Test
    public void ratingShowsTheCallerAsAFriendOnceTheSyncBringsTheServersList() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        String creatorId = ScreenDriver.creator(1).getString("user_id");
        // The friendship is set on the server before the rating screen opens, so the in-circle
        // label can only come from the screen's own sync.
        ScreenDriver.post(ALL_URL.URL_FRIENDS_SET, new JSONObject().put("token", me.getString("token"))
                .put("friend_id", creatorId).put("is_friend", true));
        RatingDeep rating = ScreenDriver.open(RatingDeep.class, new Intent(RuntimeEnvironment.getApplication(),
                RatingDeep.class).putExtra("peerid", creatorId).putExtra("uac", "1").putExtra("callid", "1-" + creatorId));
        TextView friend = rating.findViewById(R.id.maftext1);
        ScreenDriver.await("the synced friend", () -> rating.getString(R.string.karma_rating_in_circle)
                .contentEquals(friend.getText()));
    }

    @Test
    public void cancelledPhotoPickReturnsToTheProfile() throws Exception {
        String myId = ScreenDriver.signIn("Ravi").getString("user_id");
        Dp_Upload upload = ScreenDriver.open(Dp_Upload.class, new Intent(RuntimeEnvironment.getApplication(),
                Dp_Upload.class).putExtra("myid", myId));
        // Dp_Upload starts the content picker by itself when it is created, so the first
        // started-for-result intent is the picker.
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A cancel with no data must produce the no-image message and close the screen.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(ScreenDriver.shows(upload, R.string.karma_legacy_no_image_selected));
        assertTrue(ScreenDriver.left(upload));
    }

    @Test
    public void failedAgentLoadSaysSoAndGoesHome() throws Exception {
        ScreenDriver.signIn("Mona");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", "not-a-token").commit();
        Agent agent = ScreenDriver.open(Agent.class);
        ScreenDriver.await("the failed load", agent::isFinishing);
        // After the failure the screen finishes and starts the call directory, compared here by
        // its short class name.
        assertEquals(".CallDirectoryActivity", ScreenDriver.started(agent));
    }
}
