/*
 * Drives RatingDeep under Robolectric as a signed-in user who has just called a seeded creator,
 * and checks each tap's effect on the server through ScreenDriver. The favourite tap must add the
 * creator to the user's friends list. The send tap must store a rating starting with 4, start
 * CallDirectoryActivity and leave the send button disabled.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a call: marking the creator a friend and sending the rating. */
@RunWith(RobolectricTestRunner.class)
public class RatingScreenTest {

    @Test
    public void favouriteBecomesAFriendOnTheServerAndTheRatingIsSaved() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        String creatorId = ScreenDriver.creator(4).getString("user_id");
        RatingDeep rating = ScreenDriver.open(RatingDeep.class, new Intent(RuntimeEnvironment.getApplication(), RatingDeep.class)
                .putExtra("peerid", creatorId).putExtra("uac", "1").putExtra("callid", "1"));

        rating.findViewById(R.id.markasfavourite1).performClick();
        // The check polls the friends list from the server until the creator's id appears, instead
        // of reading it once right after the click.
        ScreenDriver.await("the friend saved", () -> friends(me).contains(creatorId));

        ((RatingBar) rating.findViewById(R.id.rating1)).setRating(4);
        rating.findViewById(R.id.sendrating1).performClick();
        // startsWith rather than equals, because the profile can return the stored rating in a
        // form such as "4.0".
        ScreenDriver.await("the rating saved", () -> creatorsRating(me, creatorId).startsWith("4"));
        assertEquals(".CallDirectoryActivity", ScreenDriver.started(rating));
        assertFalse(rating.findViewById(R.id.sendrating1).isEnabled());
    }

    private static String friends(JSONObject me) {
        try {
            return ScreenDriver.post("https://api.app.example/profile/friends/list/",
                    new JSONObject().put("token", me.getString("token"))).toString();
        } catch (Exception e) {
            // Turns any request or JSON failure into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String creatorsRating(JSONObject me, String creatorId) {
        try {
            return ScreenDriver.post("https://api.service.example/profile/buddy1/",
                    new JSONObject().put("token", me.getString("token")).put("buddy_id", creatorId)).getString("rating");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
