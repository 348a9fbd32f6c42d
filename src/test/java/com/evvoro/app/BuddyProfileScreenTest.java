/*
 * Opens Buddy_Profiles through open for one of ScreenDriver's creators and checks what the screen
 * loads and what its controls do. It covers the name and wallet, the self-advancing photo pager
 * and its photo dialog, the chat and back buttons, and a retry after a failed load. It also covers
 * a friend request that is refused, and vertical swipes to a further creator and back. The
 * database is forgotten after every test.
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
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A creator's profile: its replies, buttons, photo carousel and the swipe to more creators. */
@RunWith(RobolectricTestRunner.class)
public class BuddyProfileScreenTest {

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void closeDatabase() throws Exception {
        ScreenDriver.forgetDatabase();
    }

    @Test
    public void profilePhotosAndWalletLoadAndTheButtonsOpenPhotoChatOrLeave() throws Exception {
        ScreenDriver.signIn("Asha");
        JSONObject creator = ScreenDriver.creator(2);
        Buddy_Profiles profile = open(creator.getString("user_id"), false);
        TextView name = profile.findViewById(R.id.creator_profile_name);
        // An enabled chatkaro button is taken as the sign that the profile reply has arrived.
        ScreenDriver.await("the profile", () -> profile.findViewById(R.id.chatkaro).isEnabled());
        assertEquals(creator.getString("profile_name"), name.getText().toString());
        // This account's wallet is expected to read 10.
        ScreenDriver.await("the wallet", () -> profile.walletInFloat == 10f);

        ViewPager2 photos = profile.findViewById(R.id.creator_photo_pager);
        ScreenDriver.await("the photos", () -> photos.getAdapter().getItemCount() > 1);
        // Three seconds of looper time must move the pager exactly one page.
        int shown = photos.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown + 1, photos.getCurrentItem());

        // ViewPager2's first child is its inner RecyclerView; clicking the first slide opens a
        // photo dialog, and clicking the dialog's content closes it.
        RecyclerView slides = (RecyclerView) photos.getChildAt(0);
        slides.getChildAt(0).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo.isShowing());
        ((android.view.ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(photo.isShowing());

        profile.findViewById(R.id.chatkaro).performClick();
        // Chat starts MyChat, and the back control leaves the screen.
        assertEquals(".MyChat", ScreenDriver.started(profile));
        profile.findViewById(R.id.creator_profile_back).performClick();
        assertTrue(ScreenDriver.left(profile));
    }

    @Test
    public void failedLoadOffersARetryAndARefusedFriendRequestIsUndone() throws Exception {
        JSONObject me = ScreenDriver.signIn("Ravi");
        String creatorId = ScreenDriver.creator(3).getString("user_id");
        // The user rates the creator with zero stars and block set; the friend request later in
        // this test is expected to be refused.
        ScreenDriver.post(ALL_URL.URL_SAVE_RATING, new JSONObject().put("token", me.getString("token"))
                .put("remote", creatorId).put("stars", "0").put("block", "1"));
        // A token the server rejects makes the profile load fail and show the retry text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", "not-a-token").commit();
        Buddy_Profiles failing = open(creatorId, false);
        TextView retry = failing.findViewById(R.id.creator_profile_retry);
        ScreenDriver.await("the load failure", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(failing.getString(R.string.karma_profile_details_load_failed), retry.getText().toString());
        // The click hides the retry while the new attempt runs; it shows again because the token
        // is still bad.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        ScreenDriver.await("the second failure", () -> retry.getVisibility() == View.VISIBLE);

        // The real token is restored and a fresh screen is opened.
        PreferenceManager.getDefaultSharedPreferences(failing).edit().putString("TOKEN_1", me.getString("token")).commit();
        Buddy_Profiles profile = open(creatorId, false);
        ScreenDriver.await("the profile", () -> profile.findViewById(R.id.chatkaro).isEnabled());

        View friend = profile.findViewById(R.id.addfrnd);
        friend.performClick();
        // Alpha stays at 1 right after the click and drops only when the refusal comes back; the
        // creator must not be stored as a friend.
        assertEquals(1f, friend.getAlpha(), 0f);
        ScreenDriver.await("the refused friend request", () -> friend.getAlpha() < 1f);
        assertFalse(FriendSyncManager.isFriend(profile, creatorId));
    }

    @Test
    public void swipingPastTheLastCreatorLoadsMoreAndSwipingBackReturns() throws Exception {
        ScreenDriver.signIn("Mona");
        String first = ScreenDriver.creator(1).getString("user_id");
        // hasMore lets a swipe past the one listed creator load more.
        Buddy_Profiles profile = open(first, true);
        TextView meta = profile.findViewById(R.id.creator_profile_meta);
        ScreenDriver.await("the profile", () -> profile.findViewById(R.id.chatkaro).isEnabled());

        // Up from 800 to 200 moves to another creator; after a one-second pause, down from 200 to
        // 800 brings the first back.
        swipe(profile, 800, 200);
        ScreenDriver.await("the next creator", () -> !meta.getText().toString().contains(first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swipe(profile, 200, 800);
        ScreenDriver.await("the first creator again", () -> meta.getText().toString().contains(first));
    }

    /**
     * The list holds only this creator, so any other must come from loading more.
     */
    private static Buddy_Profiles open(String creatorId, boolean hasMore) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Buddy_Profiles.class)
                .putExtra("U_ID", creatorId)
                .putStringArrayListExtra(Buddy_Profiles.EXTRA_CREATOR_IDS, new ArrayList<>(Collections.singletonList(creatorId)))
                .putExtra(Buddy_Profiles.EXTRA_CREATOR_HAS_MORE, hasMore);
        return ScreenDriver.open(Buddy_Profiles.class, intent);
    }

    /** A quick vertical drag over the page, judged on its up event. */
    private static void swipe(Buddy_Profiles profile, float fromY, float toY) {
        // Both events share the down time; the up comes 80 ms later at x 150, giving a 600-pixel
        // drag, and both are recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, fromY, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 150, toY, 0);
        profile.dispatchTouchEvent(down);
        profile.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
