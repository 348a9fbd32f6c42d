/*
 * Drives the app from a cold launch through the splash consent dialog and the location disclosure
 * to the device lookup, then checks which screen each outcome reaches. A new device goes to
 * sign-up, then language choice, then the creator list. A stored login goes straight home, a known
 * device skips sign-up, and sign-up stays usable when RestServer is stopped. The helpers consent
 * and signUp hold the shared steps. Each test starts or stops RestServer first, because the
 * lookup's result depends on it, and reads AppHost.current after each settle to see which screen
 * is in front.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.evvoro.stubs.AppHost;
import com.evvoro.stubs.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start from the launcher, first-run sign-up, a returning device, and the backend down. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Splash: consent, then "not now" to the location disclosure, then the device lookup. */
    private static void consent() throws Exception {
        // Declining at the disclosure means the lookup has no location request to wait on.
        consent(DialogInterface.BUTTON_NEGATIVE);
    }

    private static void consent(int disclosureButton) throws Exception {
        // Splash must be in front after 2000 ms, with the policy dialog as the latest dialog.
        AppHost.launch(2000);
        assertTrue(AppHost.current instanceof Splash);
        Dialog policy = ShadowDialog.getLatestDialog();
        policy.findViewById(R.id.splashnext).performClick();
        // The settle gives the disclosure AlertDialog time to show before it is fetched as the
        // latest dialog and its button is pressed.
        AppHost.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(disclosureButton).performClick();
    }

    /**
     * Types the name and presses login, then settles 3000 ms for the reply; each caller checks the
     * resulting screen itself.
     */
    private static void signUp(String name) throws Exception {
        ((EditText) AppHost.current.findViewById(R.id.imeiusername)).setText(name);
        AppHost.current.findViewById(R.id.buttonlogin).performClick();
        AppHost.settle(3000);
    }

    @Test
    public void firstRunSignsUpChoosesLanguageAndListsCreatorsThenReturnsStraightHome() throws Exception {
        RestServer.start();
        consent();
        // This further 3000 ms lets the lookup started by consent finish before the screen is
        // checked.
        AppHost.settle(3000);
        assertTrue("a new device goes to sign-up", AppHost.current instanceof ImeiLogin);
        signUp("Asha");
        assertTrue(AppHost.current instanceof LanguageSelectionActivity);
        ((GridLayout) AppHost.current.findViewById(R.id.language_recommended_grid)).getChildAt(0).performClick();
        // After the first tile in the recommended grid is tapped, 4000 ms is allowed for the
        // directory to list creators Aanya and Meera.
        AppHost.settle(4000);
        assertTrue(AppHost.current instanceof CallDirectoryActivity);
        assertTrue(AppHost.visibleTexts().containsAll(java.util.List.of("Aanya", "Meera")));
        // The default "" makes a missing PROFILE_NAME fail the comparison instead of throwing.
        assertEquals("Asha", PreferenceManager.getDefaultSharedPreferences(AppHost.current).getString("PROFILE_NAME", ""));
        AppHost.settle(6000);
        assertTrue("signed in, the app keeps its signalling connection", SignallingClient.getInstance().isConnected());

        // Preferences are kept here, so the relaunch exercises the stored-login path.
        AppHost.current.finish();
        AppHost.launch(3000);
        assertTrue("a stored login goes straight home", AppHost.current instanceof CallDirectoryActivity);
    }

    /** With location shared, the lookup waits for the fix; one that fails here still lets it go. */
    @Test
    public void sharingLocationAtTheDisclosureStillLooksUpTheDevice() throws Exception {
        RestServer.start();
        consent(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle(1000);
        // The app must have asked with request code 1231; the same code is handed back below.
        assertEquals(1231, shadowOf(AppHost.current).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // The grant goes into the shadow application first, so any permission check made inside
        // the callback sees it; a result of 0 is PackageManager.PERMISSION_GRANTED for both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        AppHost.current.onRequestPermissionsResult(1231, location, new int[] {0, 0});
        AppHost.settle(3000);
        // Even with location shared, the lookup still ends on sign-up for this new device.
        assertTrue(AppHost.current instanceof ImeiLogin);
    }

    @Test
    public void knownDeviceIsRecognisedWithoutSignUp() throws Exception {
        RestServer.start();
        consent();
        AppHost.settle(3000);
        signUp("Ravi");
        // The app's data is cleared; the device, and its account on the server, stay.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        AppHost.current.finish();
        // Consent is replayed as on a fresh install; the server still knows this device.
        consent();
        AppHost.settle(4000);
        // Either screen passes, since both mean sign-up was skipped.
        assertTrue(AppHost.current instanceof LanguageSelectionActivity || AppHost.current instanceof CallDirectoryActivity);
    }

    @Test
    public void leavingDuringTheDeviceLookupAndComingBackStillOpensSignUp() throws Exception {
        RestServer.start();
        // Splash is built with its own controller, not through AppHost, so its lifecycle can be
        // stepped by hand; each idle runs the main looper's queued work between steps.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.splashnext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The user leaves the app while the lookup is on its way, and comes back.
        splash.pause().stop().restart().resume();
        // Waits until any start is recorded, then requires it to be sign-up.
        ScreenDriver.await("sign-up", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(".ImeiLogin", ScreenDriver.started(splash.get()));
    }

    /** The app's own toast-like message, drawn over the screen, shows within a few seconds. */
    private static boolean shows(int message) throws Exception {
        // Polls up to 100 times with 100 ms settles, about 10 s, then checks once more so a
        // message that shows on the last round still counts.
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (int i = 0; i < 100 && !AppHost.visibleTexts().contains(text); i++) AppHost.settle(100);
        return AppHost.visibleTexts().contains(text);
    }

    @Test
    public void backendDownShowsConnectionErrorsAndSignUpStaysUsable() throws Exception {
        // With the server stopped, every request made in this test fails.
        RestServer.stop();
        consent();
        // 6000 ms covers both failed lookups named in the assertion.
        AppHost.settle(6000);
        assertTrue("two failed lookups open sign-up", AppHost.current instanceof ImeiLogin);
        ((EditText) AppHost.current.findViewById(R.id.imeiusername)).setText("Asha");
        AppHost.current.findViewById(R.id.buttonlogin).performClick();
        // A failed sign-up must show the connection error and leave the login button enabled for a
        // retry.
        assertTrue(shows(R.string.karma_legacy_connection_error));
        assertTrue(AppHost.current instanceof ImeiLogin);
        assertTrue(AppHost.current.findViewById(R.id.buttonlogin).isEnabled());
    }
}
