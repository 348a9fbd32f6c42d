/*
 * Drives Edit_Profile, DeleteAccount and a creator's own My_Profile against the server. The editor
 * test changes chooser rows through the choose helper and flips switches, checking that each
 * writes to default preferences at once. It then saves and reads the profile back from the server.
 * The deletion test runs once with the signed-in token and once with a bad one, then cancels. The
 * photo test checks that photo dialogs opened from the creator pager and from a hand-built media
 * strip both close on a tap.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile editor's rows, switches and buttons, account deletion, and the photo dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Test
    public void editorRowsChooseSwitchesStoreSaveSendsAndUpLeaves() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        Edit_Profile edit = ScreenDriver.open(Edit_Profile.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(edit);
        // Rows are changed only after save becomes enabled, which the test takes as the sign that
        // the server's values have arrived.
        ScreenDriver.await("the server's settings", () -> edit.findViewById(R.id.save).isEnabled());

        edit.findViewById(R.id.profile_gender_row).performClick();
        // Index 1 is the second option of each chooser: female for gender, communication playback
        // for non-Bluetooth audio, and 1 for the ringtone.
        choose(1);
        assertEquals(edit.getString(R.string.profile_settings_gender_female),
                ((TextView) edit.findViewById(R.id.profile_gender_value)).getText().toString());
        edit.findViewById(R.id.call_audio_usage_row).performClick();
        choose(1);
        assertTrue(CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(edit));
        edit.findViewById(R.id.changeRingtone).performClick();
        choose(1);
        assertEquals("1", prefs.getString("MYTONE", ""));
        edit.findViewById(R.id.language_row).performClick();
        // The language row opens another activity rather than a dialog.
        assertEquals(".LanguageSelectionActivity", ScreenDriver.started(edit));

        CompoundButton vibrate = edit.findViewById(R.id.vibrate), decoder = edit.findViewById(R.id.decoder_toggle);
        // Each switch is flipped from whatever value it loaded, and its preference must hold 1 or
        // 0 for the new state straight away, without saving.
        vibrate.setChecked(!vibrate.isChecked());
        assertEquals(vibrate.isChecked() ? "1" : "0", prefs.getString("VIBRATION_MODE", ""));
        decoder.setChecked(!decoder.isChecked());
        assertEquals(decoder.isChecked() ? "1" : "0", prefs.getString("HW_DECODER", ""));

        CompoundButton video = edit.findViewById(R.id.video_call_t);
        video.setChecked(!video.isChecked());
        boolean videoOn = video.isChecked();
        ((EditText) edit.findViewById(R.id.username)).setText("Asha Rao");
        edit.findViewById(R.id.save).performClick();
        // PROFILE_NAME changing in preferences marks the save as done before the server copy is
        // read.
        ScreenDriver.await("the saved profile", () -> "Asha Rao".equals(prefs.getString("PROFILE_NAME", "")));
        JSONObject saved = ScreenDriver.post(ALL_URL.URL_BUDDY_PROFILE, new JSONObject()
                .put("token", me.getString("token")).put("buddy_id", me.getString("user_id")));
        assertEquals("Asha Rao", saved.getString("profile_name"));
        // The server holds the gender as the English word, while the screen shows the localized
        // label.
        assertEquals("Female", saved.getString("gender"));
        assertEquals(videoOn, saved.getBoolean("video_enabled"));

        Edit_Profile again = ScreenDriver.open(Edit_Profile.class);
        // The toolbar's up button must finish the editor.
        ScreenDriver.clickNavigation(again.findViewById(R.id.toolbar));
        assertTrue(ScreenDriver.left(again));
    }

    @Test
    public void deletionIsScheduledOrReportedAndCancelLeaves() throws Exception {
        ScreenDriver.signIn("Ravi");
        DeleteAccount delete = ScreenDriver.open(DeleteAccount.class);
        delete.findViewById(R.id.daaccept).performClick();
        // Accept is disabled once the deletion is scheduled, and dacc3 must then hold some text;
        // its exact wording is not checked.
        ScreenDriver.await("the scheduled deletion", () -> !delete.findViewById(R.id.daaccept).isEnabled());
        assertTrue(((TextView) delete.findViewById(R.id.dacc3)).getText().length() > 0);

        // A bad token in preferences makes the second screen's request fail, which is expected to
        // show the failure message.
        PreferenceManager.getDefaultSharedPreferences(delete).edit().putString("TOKEN_1", "not-a-token").commit();
        DeleteAccount refused = ScreenDriver.open(DeleteAccount.class);
        refused.findViewById(R.id.daaccept).performClick();
        ScreenDriver.await("the refused deletion", () -> ScreenDriver.shows(refused, R.string.karma_delete_account_request_failed));
        refused.findViewById(R.id.dadeny).performClick();
        assertTrue(ScreenDriver.left(refused));
    }

    @Test
    public void photoDialogsCloseOnATap() throws Exception {
        // Creator 2's account becomes the current one and the creator flag is set before
        // My_Profile opens, so the screen shows the self photo pager.
        JSONObject creator = ScreenDriver.use(ScreenDriver.creator(2));
        ScreenDriver.online();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("MY_IS_CREATOR", true).commit();
        My_Profile profile = ScreenDriver.open(My_Profile.class);
        ViewPager2 photos = profile.findViewById(R.id.creator_self_photo_pager);
        // A ViewPager2's first child is its inner RecyclerView, so a click needs both a nonzero
        // adapter count and a laid-out item in that child.
        ScreenDriver.await("the creator's photos", () -> photos.getAdapter().getItemCount() > 0
                && ((RecyclerView) photos.getChildAt(0)).getChildCount() > 0);
        ((RecyclerView) photos.getChildAt(0)).getChildAt(0).performClick();
        tapAndExpectClosed(ShadowDialog.getLatestDialog());

        // The media strip opens a photo item the same way.
        CreatorProfileMediaAdapter media = new CreatorProfileMediaAdapter(false);
        RecyclerView strip = new RecyclerView(profile);
        strip.setLayoutManager(new LinearLayoutManager(profile, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(media);
        ((ViewGroup) profile.findViewById(android.R.id.content)).addView(strip, new FrameLayout.LayoutParams(600, 300));
        String url = "https://media.mediahub.example/photo.jpg";
        media.replace(Collections.singletonList(new CreatorProfileMediaItem(1, creator.getString("user_id"), false,
                "", url, url)));
        // Idling the main looper lets the strip bind and lay out the replaced item before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        strip.getChildAt(0).performClick();
        tapAndExpectClosed(ShadowDialog.getLatestDialog());
    }

    /**
     * The first child of the dialog's content is tapped, and the dialog must close from that tap
     * alone.
     */
    private static void tapAndExpectClosed(Dialog dialog) {
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Picks an entry of the single-choice dialog shown last. */
    private static void choose(int index) {
        // Idling first lets the dialog finish showing, so its ListView has child rows to click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passing the row view, position and id fires the dialog's item listener as a user's tap
        // would.
        items.performItemClick(items.getChildAt(index), index, items.getItemIdAtPosition(index));
    }
}
