package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.preference.PreferenceManager;

import com.evvoro.stubs.RestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Test helper: signs a new account in against the stand-in servers the way Splash stores it, and
 * waits for the screens' network replies, which Volley delivers on the main looper.
 */
final class ScreenDriver {
    private static int devices;

    private ScreenDriver() {
    }

    /** A fresh account whose token and id the app's preferences hold, online; returns the sign-up reply. */
    static JSONObject signIn(String name) throws Exception {
        online();
        return use(account(name));
    }

    /** The active network has validated internet access, as FriendSyncManager requires. */
    static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** A fresh account, left out of the app's preferences. */
    static JSONObject account(String name) throws Exception {
        RestServer.start();
        return post(ALL_URL.URL_IMEI_CREATE_ACC, new JSONObject().put("username", name)
                .put("country", "India").put("gender", "").put("android_id", "screen-device-" + ++devices)
                .put("latitude", "0.0").put("longitude", "0.0").put("bonus_location_status", "unavailable")
                .put("armversion", "x86_64").put("appversion", "1.0"));
    }

    /** Stores the account as the signed-in user. */
    static JSONObject use(JSONObject account) throws Exception {
        forgetFriendSync();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", account.getString("token"))
                .putString("USER_ID", account.getString("user_id"))
                .putString("LOGIN_STATUS", "1")
                .putString("PROFILE_NAME", account.optString("profile_name", ""))
                .commit();
        return account;
    }

    /** A seeded creator (1 to 4), signed in from its device as Splash's lookup does. */
    static JSONObject creator(int n) throws Exception {
        RestServer.start();
        return post(ALL_URL.URL_IMEI, new JSONObject().put("android_id", "creator-device-" + n));
    }

    /** Straight to the stand-in, past the app's queue. */
    static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The screen created, resumed and focused, as the app's toasts need. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** A communications API read with the account's Bearer token. */
    static JSONObject get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A communications API write with the account's Bearer token. */
    static JSONObject comms(String endpoint, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(KarmaEnvironment.DJANGO_BASE_URL
                + "communications/v1/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(endpoint, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A creator stored in the app's database, as the directory sync leaves it. */
    static Person storePerson(String id, String name) {
        Person p = new Person(Integer.parseInt(id), name, "", "Female", true, true, "4", "hi", "Pune", "1", "1",
                "1", "0", "0", "India", "1", "3.5", "0", "0");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addPersons(java.util.Collections.singletonList(p));
        return p;
    }

    /**
     * FriendSyncManager's cycle state is static and would outlive Robolectric's application: a
     * cycle cut off by the end of an earlier test would hold every later sync back.
     */
    private static void forgetFriendSync() throws Exception {
        for (String flag : new String[] {"syncInFlight", "syncRequested"}) {
            java.lang.reflect.Field field = FriendSyncManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        java.lang.reflect.Field last = FriendSyncManager.class.getDeclaredField("lastSuccessfulSyncElapsed");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** The database singleton would outlive Robolectric's application: closed after each test. */
    static void forgetDatabase() throws Exception {
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).close();
        java.lang.reflect.Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until done holds, for at most 30 s (a retried chat sync backs off 5 to 7 s). */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    /** Taps the toolbar's navigation (up) button. */
    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("toolbar has no navigation button");
    }

    /** The screen closed itself, or (as a task root) sent the user home. */
    static boolean left(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return activity.isFinishing() || next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(MyApplication.homeActivityClass().getName());
    }

    /** The class of the activity the screen started last, or null. */
    static String started(Activity activity) {
        Intent next = startedIntent(activity);
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
    }

    /** The intent of the activity the screen started last, or null. */
    static Intent startedIntent(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view as a user can: only when it is shown. */
    static void tap(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text under root (a dialog's or a sheet's window), through its clickable row. */
    static void tapText(View root, String text) {
        View found = find(root, text);
        assertTrue("not shown: " + text, found != null);
        while (!found.isClickable()) found = (View) found.getParent();
        tap(found);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the screen shows this text in a visible view, SafeToast's included. */
    static boolean shows(Activity activity, int text) {
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }
}
