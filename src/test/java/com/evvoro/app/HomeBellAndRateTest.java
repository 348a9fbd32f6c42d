/*
 * Covers the home directory (CallDirectoryActivity): the bell that asks to be told when a creator
 * is available, the notification permission prompt, the side sheet and the rate screen. The home
 * controller is kept in a field, so close() can tear down a screen that is still running and clear
 * the local database. In the bell test, UDPDND runs directly on the test thread to change a
 * creator's state. The directory redraws on a timer, so the helpers move the main-looper clock
 * forward a second at a time and look up rows by the name they show.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home directory's "notify when available" bell, its start and side sheet, and rating the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeBellAndRateTest {
    /**
     * Held in a field so close() can tear the screen down even when an assertion fails halfway
     * through.
     */
    private ActivityController<CallDirectoryActivity> home;

    @After
    public void close() throws Exception {
        // Stays null in tests that never build the home screen, such as the rate test.
        if (home != null) home.pause().stop().destroy();
        ScreenDriver.forgetDatabase();
    }

    @Test
    public void bellOnABusyCreatorSavesTheRequestAndTheirReturnIsAnnouncedOnce() throws Exception {
        JSONObject busy = ScreenDriver.creator(2);
        String id = busy.getString("user_id");
        String name = busy.getString("profile_name");
        // The viewer is another creator, marked online, with MY_IS_CREATOR set to true.
        ScreenDriver.use(ScreenDriver.creator(1));
        ScreenDriver.online();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("MY_IS_CREATOR", true).commit();
        // run() is called directly, so the creator's state changes before the screen is built. "0"
        // puts the creator in the state the test calls busy.
        new UDPDND(id, "0").run();

        home = Robolectric.buildActivity(CallDirectoryActivity.class).setup();
        RecyclerView list = home.get().content.recyclerViewCallDirectory;
        // Each poll moves the clock forward through tick, so the redraw can show the bell on the
        // busy creator's row.
        ScreenDriver.await("the busy creator's bell", () -> {
            View row = row(tick(list), name);
            return row != null && row.findViewById(R.id.noti).getVisibility() == View.VISIBLE;
        });
        View bell = row(list, name).findViewById(R.id.noti);
        // The row's circle image has no drawable.
        assertNull("no availability dot the code doesn't set", ((ImageView) row(list, name).findViewById(R.id.circleImageView)).getDrawable());
        assertEquals(home.get().getString(R.string.karma_notify_when_available), bell.getContentDescription());
        // Tapping the bell saves the creator's id in the NOTIFY preference and changes the content
        // description to say a notification was requested.
        bell.performClick();
        assertTrue(prefs.getString("NOTIFY", "").contains(id));
        assertEquals(home.get().getString(R.string.karma_notification_requested), bell.getContentDescription());

        NotificationManager notices = home.get().getSystemService(NotificationManager.class);
        // "1" brings the creator back. The availability notice comes only after a later redraw
        // tick, so it is polled.
        new UDPDND(id, "1").run();
        ScreenDriver.await("the availability notice", () -> tick(list) != null
                && !shadowOf(notices).getAllNotifications().isEmpty());
        // Exactly one notice is posted, and the id is removed from NOTIFY so later ticks don't
        // announce the creator again.
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(name + " is available now", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(prefs.getString("NOTIFY", "").contains(id));
    }

    @Test
    public void homeAsksOnceForNotificationsSayingWhy() throws Exception {
        ScreenDriver.signIn("Asha");
        home = Robolectric.buildActivity(CallDirectoryActivity.class).setup();
        // An explanation dialog comes first. Only its positive button leads to the
        // POST_NOTIFICATIONS request.
        assertTrue(ScreenDriver.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                home.get().getString(R.string.karma_incoming_notifications_permission)));
        ScreenDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home.get()).getLastRequestedPermission().requestedPermissions[0]);
        home.pause().stop().destroy();
        // Past the permission helper's five-second guard against a repeated prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A second home screen built after the guard has passed makes no new request, so the
        // prompt is asked only once.
        home = Robolectric.buildActivity(CallDirectoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home.get()).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "h1000dp") // the whole sheet in view
    public void sideSheetItemsSayWhatTheyOpen() throws Exception {
        ScreenDriver.signIn("Asha");
        home = Robolectric.buildActivity(CallDirectoryActivity.class).setup();
        CallDirectoryActivity screen = home.get();
        // Feedback opens directly. Deleting the account first shows a confirmation dialog, whose
        // positive button starts DeleteAccount.
        tapInSideSheet(screen, R.string.karma_settings_feedback);
        assertEquals(".Feedback", ScreenDriver.started(screen));
        tapInSideSheet(screen, R.string.karma_settings_delete_account);
        ScreenDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(".DeleteAccount", ScreenDriver.started(screen));
    }

    @Test
    public void rateWithoutThePlayStoreOpensTheStorePage() throws Exception {
        RateUs rate = ScreenDriver.open(RateUs.class);
        // The store intent is started after the screen opens, so the test waits for it.
        ScreenDriver.await("the store", () -> shadowOf(rate).peekNextStartedActivity() != null);
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The screen opens a VIEW intent for the app's store details page and then finishes
        // itself.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.evvoro.app"));
        assertTrue(rate.isFinishing());
    }

    private static void tapInSideSheet(CallDirectoryActivity screen, int item) {
        // The app bar's navigation button opens the side sheet as a dialog, and the item is then
        // tapped by its label text.
        ScreenDriver.clickNavigation(screen.content.appBarLayout);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(item));
    }

    /** The screen's clock moves on a second, so its three-second redraw tick comes round. */
    private static RecyclerView tick(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    /** The directory row showing this name, or null. */
    private static View row(RecyclerView list, String name) {
        // Only laid-out rows are searched. contentEquals compares the shown CharSequence without
        // turning it into a String.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.call_directory_item_name);
            if (shown != null && name.contentEquals(shown.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
