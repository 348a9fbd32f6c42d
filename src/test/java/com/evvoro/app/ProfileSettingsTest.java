/*
 * Checks two ways of choosing settings. In SettingsActivity the ringtone and call sound
 * preferences open single-choice dialogs. Picking the second entry must store MYTONE as 1, update
 * the summary, and switch call audio to communication playback for non-Bluetooth output. In
 * Edit_Profile, a gender seeded as Male on the server shows the male label. Choosing the second
 * entry then shows the female label, and saving sends Female to the server.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Call sound and ringtone in Settings, and the gender saved from the profile settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Test
    public void settingsDialogsStoreTheChosenRingtoneAndCallSound() throws Exception {
        SettingsActivity settings = ScreenDriver.open(SettingsActivity.class);
        // The preferences live in the fragment hosted in settings_container, which findPreference
        // is called on.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Preference ringtone = fragment.findPreference("settings_ringtone");
        ringtone.performClick();
        pickSecond();
        // The default of 0 means an unset preference fails the check instead of passing by
        // accident.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(settings).getString("MYTONE", "0"));
        // The summary must show the chosen ringtone's label right after the pick.
        assertEquals(settings.getString(R.string.profile_settings_karma_ringtone), ringtone.getSummary().toString());

        fragment.findPreference("settings_audio").performClick();
        pickSecond();
        assertTrue(CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(settings));
    }

    @Test
    public void profileSettingsShowTheServersGenderAndSaveTheChosenOne() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        String token = me.getString("token");
        // The profile is seeded through the edit endpoint so the screen starts from a known
        // gender, which makes the later change visible.
        ScreenDriver.post("https://api.service.example/createacc/editprofileimei1/", new JSONObject().put("token", token)
                .put("new_profilename", "Asha").put("gender", "Male").put("city", "").put("video_enabled", "0"));
        Edit_Profile edit = ScreenDriver.open(Edit_Profile.class);
        TextView gender = edit.findViewById(R.id.profile_gender_value);
        ScreenDriver.await("the settings loaded", () -> gender.getText().toString().equals(edit.getString(R.string.profile_settings_gender_male)));

        edit.findViewById(R.id.profile_gender_row).performClick();
        pickSecond();
        assertEquals(edit.getString(R.string.profile_settings_gender_female), gender.getText().toString());
        edit.findViewById(R.id.save).performClick();
        // The profile is read back from the server only once the screen has finished after saving.
        ScreenDriver.await("the settings saved", edit::isFinishing);
        assertEquals("Female", ScreenDriver.post("https://api.service.example/profile/buddy1/",
                new JSONObject().put("token", token).put("buddy_id", me.getString("user_id"))).getString("gender"));
    }

    /** Taps the second row of the single-choice dialog just shown, once its show listener ran. */
    private static void pickSecond() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed, only position 1 and id 1, which is enough for the list's item
        // listener to pick the second row.
        dialog.getListView().performItemClick(null, 1, 1);
    }
}
