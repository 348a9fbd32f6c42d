/*
 * Builds both directory adapters in a bare RecyclerView on a plain host activity, with one creator
 * row. The tests check the profile extras a tap sends and the permissions each call button
 * requests. press idles six seconds before each tap to get past the permission helper's repeat
 * guard. With permissions granted and a user signed in, the call path checks the wallet before it
 * starts the call screen or shows a balance dialog.
 */
package com.evvoro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home directory's rows (creators' list and fans' tiles): profile taps and call buttons. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryRowsTest {
    /**
     * assertArrayEquals also checks order, so video expects the microphone before the camera.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] VIDEO = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @Test
    public void listRowOpensTheProfileAndItsCallButtonsAskForTheMicrophoneAndCamera() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View row = show(host, new CallDirectoryAdapter(rows(), host));

        // The picture tap adds buddy_uri, but the name tap sends only the id.
        row.findViewById(R.id.call_directory_item_img).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals("1001", profile.getStringExtra("U_ID"));
        assertTrue(profile.hasExtra("buddy_uri"));
        row.findViewById(R.id.call_directory_item_name).performClick();
        profile = shadowOf(host).getNextStartedActivity();
        assertEquals("1001", profile.getStringExtra("U_ID"));
        assertFalse(profile.hasExtra("buddy_uri"));

        assertArrayEquals(AUDIO, press(host, row.findViewById(R.id.call_directory_item_call)));
        assertArrayEquals(VIDEO, press(host, row.findViewById(R.id.imageView7)));
    }

    @Test
    public void fanTileCallButtonsAskForTheMicrophoneAndCamera() {
        // Another host class than the list's: the permission helper drops a repeat of the same
        // screen's request within five seconds, and each test's clock starts over.
        Activity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        FanDiscoverAdapter tiles = new FanDiscoverAdapter(host);
        tiles.replace(rows());
        View tile = show(host, tiles);
        assertArrayEquals(AUDIO, press(host, tile.findViewById(R.id.fan_discover_audio)));
        assertArrayEquals(VIDEO, press(host, tile.findViewById(R.id.fan_discover_video)));
    }

    @Test
    public void allowedCallChecksTheWalletThenOpensTheCallOrSaysTheBalanceIsShort() throws Exception {
        ScreenDriver.signIn("Asha");
        // With both permissions granted, the press goes past the permission step to the wallet
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VIDEO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View row = show(host, new CallDirectoryAdapter(rows(), host));

        // Ten bonus points: enough for an audio call (over 2), not for video (over 18).
        row.findViewById(R.id.call_directory_item_call).performClick();
        // peek leaves the intent queued, so the get below still returns it.
        ScreenDriver.await("the call screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(".CallActivityDeep", call.getComponent().getShortClassName());
        assertEquals("0", call.getStringExtra("video"));

        row.findViewById(R.id.imageView7).performClick();
        ScreenDriver.await("the balance dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // A short balance starts no call screen, only the dialog.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    /** One available creator with video calls on. */
    private static ArrayList<CallDirectoryItem> rows() {
        // The item's id string matches the person's id, and the profile intent carries it as U_ID.
        Person p = new Person(1001, "Ria", "", "Female", true, true, "4", "hi", "Pune", "1", "1",
                "1", "0", "0", "India", "1", "3.5", "0", "0");
        return new ArrayList<>(Collections.singletonList(new CallDirectoryItem("1001", p)));
    }

    private static View show(Activity host, RecyclerView.Adapter<?> adapter) {
        // Idling after setContentView lets the list lay out, so child 0 is the first bound row.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0);
    }

    /** Taps a call button and returns the permissions the call then asks for. */
    private static String[] press(Activity host, View button) {
        // Past the permission helper's five-second guard against a repeated prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        button.performClick();
        // The short idle lets the click's queued permission request reach the shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(host).getLastRequestedPermission().requestedPermissions;
    }
}
