/*
 * Opens the sign-up screen twice and answers its location-bonus dialog once with each button,
 * checking through the activity's shadow which permission request, if any, followed.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up's location-bonus disclosure: "Share" asks for location, "Not now" does not. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLocationTest {

    @Test
    public void shareAsksForLocationAndNotNowGoesOnWithout() {
        ImeiLogin signUp = ScreenDriver.open(ImeiLogin.class);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer must request ACCESS_FINE_LOCATION under request code 12333.
        assertEquals(12333, shadowOf(signUp).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(signUp).getLastRequestedPermission().requestedPermissions[0]);

        // The preferences left by the first screen are cleared so the second screen opens from the
        // same fresh state.
        PreferenceManager.getDefaultSharedPreferences(signUp).edit().clear().commit();
        ImeiLogin again = ScreenDriver.open(ImeiLogin.class);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The shadow returns null when no permission was requested.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    private static void answer(int button) {
        // Idling first lets the dialog show; idling after the click lets its effects run before
        // the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
