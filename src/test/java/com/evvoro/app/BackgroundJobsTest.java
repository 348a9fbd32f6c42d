/*
 * Exercises app code that runs without a screen, against files, preferences or the server:
 * CrashHandler's report pruning and CrashReporter's upload, and clearing of Firebase auth
 * preference files. It also covers the size bound of CreatorProfileCache, the gift notice, push
 * unregistration, and DndHelper's busy state kept in step with the server. The tests share only
 * the application context held in app; those that talk to the server sign in through ScreenDriver
 * first.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Work without a screen: crash reports, auth files, the creator cache, gift notice, push unregistration. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Application context used by every test for files, preferences and calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void crashKeepsTheNewestEightReportsAndTheReporterUploadsTheOldestFive() throws Exception {
        File reports = new File(app.getFilesDir(), "crash_reports");
        assertTrue(reports.mkdirs() || reports.isDirectory());
        // Nine reports with modification times 1 000 000 ms for old0 up to 1 008 000 ms for old8,
        // so age order is index order.
        for (int i = 0; i < 9; i++) {
            File report = new File(reports, "crash_old" + i + ".json");
            Files.write(report.toPath(), new JSONObject().put("stackTrace", "old " + i).toString()
                    .getBytes(StandardCharsets.UTF_8));
            assertTrue(report.setLastModified(1_000_000L + i * 1000L));
        }
        // The .tmp name does not end in .json, so the counts skip it; the test also requires that
        // it survives both pruning and upload.
        File partial = new File(reports, "crash_partial.json.tmp");
        Files.write(partial.toPath(), new byte[] {1});

        // Swaps in a recording handler and restores the previous one in finally, so later tests
        // keep theirs; CrashHandler must pass the error on to it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> delegated = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> delegated.set(error));
        try {
            new CrashHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNotNull(delegated.get());
        // Nine old reports and the new one: the two oldest go.
        assertEquals(8, reports.list((dir, name) -> name.endsWith(".json")).length);
        // old0 and old1 carry the two oldest times, so they are the two removed.
        assertFalse(new File(reports, "crash_old0.json").exists());
        assertFalse(new File(reports, "crash_old1.json").exists());

        // The upload runs for a signed-in user.
        ScreenDriver.signIn("Asha");
        CrashReporter.uploadPendingCrash(app);
        // Eight reports minus five uploads leaves three: old2 to old6, the oldest five, go, while
        // old7, old8 and the new crash report stay.
        ScreenDriver.await("five uploads", () -> reports.list((dir, name) -> name.endsWith(".json")).length == 3);
        for (int i = 2; i <= 6; i++) assertFalse(new File(reports, "crash_old" + i + ".json").exists());
        assertTrue(new File(reports, "crash_old7.json").exists());
        assertTrue(partial.exists());
    }

    @Test
    public void brokenFirebaseAuthFilesAreCleared() throws Exception {
        // Both files hold the same truncated XML; only the one named as a Firebase auth store may
        // be deleted.
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        assertTrue(prefs.mkdirs() || prefs.isDirectory());
        File broken = new File(prefs, "com.google.firebase.auth.api.Store.test.xml");
        File other = new File(prefs, "other.xml");
        Files.write(broken.toPath(), "<map><string".getBytes(StandardCharsets.UTF_8));
        Files.write(other.toPath(), "<map><string".getBytes(StandardCharsets.UTF_8));
        FirebaseAuthFix.clearAuthPrefs(app);
        assertFalse(broken.exists());
        assertTrue(other.exists());
    }

    @Test
    public void creatorCacheKeepsTheNewest32Profiles() throws Exception {
        // Writes 33 profiles under the same first key "7", stepping the looper clock 5 ms between
        // writes so their times differ. Id 1, the oldest, must be evicted, while 2 and 33 remain.
        for (int id = 1; id <= 33; id++) {
            CreatorProfileCache.write(app, "7", String.valueOf(id), new JSONObject().put("user_id", String.valueOf(id))
                    .put("is_creator", true).put("creator", new JSONObject().put("display_name", "C" + id)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        assertNull(CreatorProfileCache.read(app, "7", "1"));
        assertEquals("C2", CreatorProfileCache.read(app, "7", "2").getJSONObject("creator").getString("display_name"));
        assertNotNull(CreatorProfileCache.read(app, "7", "33"));
    }

    @Test
    public void giftNoticeAndPushUnregistrationAnswerFromTheServer() throws Exception {
        // Dev sends the gift and Ravi, signed in last, receives it.
        JSONObject from = ScreenDriver.account("Dev");
        JSONObject me = ScreenDriver.signIn("Ravi");
        // notice gives "success show": before any gift it is "true false"; after the gift it is
        // "true true".
        assertEquals("true false", notice());
        ScreenDriver.post(ALL_URL.URL_SENDGIFT, new JSONObject().put("token", from.getString("token"))
                .put("giftreceiver", me.getString("user_id")).put("giftname", "Rose").put("giftcost", "10")
                .put("giftvirtual", "1").put("giftcode", "rose").put("client_gift_id", "notice-1"));
        assertEquals("true true", notice());

        // Unregistration runs twice, first with the stored token and then with "not-a-token". Each
        // round marks the device as registered, and both rounds must still clear registered_uid
        // and push_ready.
        SharedPreferences state = app.getSharedPreferences("karma_fcm_registration_v1", Context.MODE_PRIVATE);
        for (String token : new String[] {PreferenceManager.getDefaultSharedPreferences(app).getString("TOKEN_1", ""), "not-a-token"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOGIN_STATUS", "1")
                    .putString("TOKEN_1", token).commit();
            state.edit().putBoolean("push_ready", true).putString("registered_uid", "1").commit();
            KarmaFcmRegistration.unregisterBeforeLogout(app);
            ScreenDriver.await("the unregistration reply", () -> !state.contains("registered_uid"));
            assertFalse(state.getBoolean("push_ready", true));
        }
        // After unregistration the notice call fails: "false false".
        assertEquals("false false", notice());
    }

    @Test
    public void busySwitchesAndTheServersDndStateMeet() throws Exception {
        JSONObject me = ScreenDriver.signIn("Mona");
        String id = me.getString("user_id");
        // Busy set elsewhere: the sync loop's reply makes this device busy too.
        new UDPDND(id, "0").run();
        // The loop's started flag is static: a loop left over from an earlier test is stopped first.
        DndHelper.stopServerSyncLoop();
        // The loop's reply is awaited until the device reports itself unavailable.
        DndHelper.startServerSyncLoop();
        ScreenDriver.await("the server's busy state", () -> !DndHelper.isAvailableForCalls());
        DndHelper.stopServerSyncLoop();

        // wireSwitch shows busy as checked, so it starts checked here; unchecking frees the device
        // locally at once and on the server soon after.
        SwitchCompat busy = new SwitchCompat(app);
        DndHelper.wireSwitch(busy);
        assertTrue(busy.isChecked());
        busy.setChecked(false);
        assertTrue(DndHelper.isAvailableForCalls());
        ScreenDriver.await("the server's free state", () -> available(id));

        // The availability switch runs the other way: unchecking reports false to the listener and
        // makes the device busy.
        SwitchCompat available = new SwitchCompat(app);
        AtomicReference<Boolean> heard = new AtomicReference<>();
        DndHelper.wireAvailabilitySwitch(available, (isAvailable, tempBusy) -> heard.set(isAvailable));
        available.setChecked(false);
        assertEquals(Boolean.FALSE, heard.get());
        assertFalse(DndHelper.isAvailableForCalls());
        ScreenDriver.await("the server's busy state", () -> !available(id));
    }

    /**
     * Asks the server for is_available and rethrows any failure as an AssertionError, so a failed
     * query fails the test rather than reading as false.
     */
    private static boolean available(String id) {
        try {
            return ScreenDriver.post(ALL_URL.URL_DND_STATUS, new JSONObject().put("userid", id)).getBoolean("is_available");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fetches the notice and waits for its callback; returns "success show", e.g. "true false".
     */
    private String notice() throws Exception {
        AtomicReference<String> notice = new AtomicReference<>();
        GiftClient.fetchNotice(app, (success, show) -> notice.set(success + " " + show));
        ScreenDriver.await("the gift notice", () -> notice.get() != null);
        return notice.get();
    }
}
