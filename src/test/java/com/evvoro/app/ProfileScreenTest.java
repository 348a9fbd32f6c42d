/*
 * Signs in, seeds a status on the server, and walks through My_Profile. It waits for the server's
 * points and status to show, then renames through the inline name field and saves an about text
 * through its dialog. It reads the profile back from the server to confirm both values arrived,
 * then follows the settings button. Changes are confirmed against the server, not only in the
 * views.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A fan's own profile: what the server holds, renaming, the about text, and the way to settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    @Test
    public void profileShowsServerValuesAndSavesANewNameAndAbout() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        String token = me.getString("token");
        ScreenDriver.post("https://api.appservice.example/createacc/imeistatus/", new JSONObject().put("token", token).put("status", "Hello"));
        My_Profile profile = ScreenDriver.open(My_Profile.class);
        TextView points = profile.findViewById(R.id.my_calling_points);
        TextView status = profile.findViewById(R.id.person_status);
        // Waiting for both the points and the seeded status shows the load has finished before any
        // edit starts.
        ScreenDriver.await("the profile", () -> "10".contentEquals(points.getText()) && status.getText().toString().contains("Hello"));

        // The first click opens the name input and the second saves it; the name view is awaited
        // because it changes only after the save.
        profile.findViewById(R.id.edit_name_action).performClick();
        ((EditText) profile.findViewById(R.id.fan_name_input)).setText("Asha K");
        profile.findViewById(R.id.edit_name_action).performClick();
        TextView name = profile.findViewById(R.id.person_name);
        ScreenDriver.await("the new name", () -> name.getText().toString().equals("Asha K"));

        profile.findViewById(R.id.edit_about).performClick();
        // The about editor is taken as the latest dialog shown after the click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.about_input)).setText("Loves music");
        sheet.findViewById(R.id.about_save).performClick();
        // Waiting for the sheet to close gives the save time to complete before the profile is
        // read back from the server.
        ScreenDriver.await("the sheet closed", () -> !sheet.isShowing());
        JSONObject server = ScreenDriver.post("https://api.appservice.example/profile/buddy1/",
                new JSONObject().put("token", token).put("buddy_id", me.getString("user_id")));
        assertEquals("Asha K", server.getString("profile_name"));
        assertEquals("Loves music", server.getString("status"));

        profile.findViewById(R.id.my_settings).performClick();
        assertEquals(".SettingsActivity", ScreenDriver.started(profile));
    }
}
