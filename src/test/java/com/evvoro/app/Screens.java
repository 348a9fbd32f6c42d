package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evvoro.stubs.RestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Runs the app's screens against the stubs/ servers: accounts, a signed-in device, the main looper. */
final class Screens {
    private static int devices;

    private Screens() {
    }

    /** A new account on the REST stand-in (10 bonus points), signed in on this device. */
    static JSONObject signIn(String name) throws Exception {
        JSONObject me = account(name);
        online();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TOKEN_1", me.getString("token")).putString("USER_ID", me.getString("user_id"))
                .putString("LOGIN_STATUS", "1").putString("PROFILE_NAME", name).commit();
        return me;
    }

    /** A new account on the REST stand-in, signed in elsewhere. */
    static JSONObject account(String name) throws Exception {
        RestServer.start();
        return post(ALL_URL.URL_IMEI_CREATE_ACC, new JSONObject().put("username", name)
                .put("android_id", "screen-device-" + ++devices));
    }

    /** The device's network as a validated internet connection (Robolectric's default is unvalidated). */
    static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The seeded creator n (1 to 4), as the device lookup answers for its device. */
    static JSONObject creator(int n) throws Exception {
        RestServer.start();
        return post(ALL_URL.URL_IMEI, new JSONObject().put("android_id", "creator-device-" + n));
    }

    static JSONObject post(String url, JSONObject body) throws Exception {
        return post(url, body, null);
    }

    /** A communications/v1 call as the account with this token. */
    static JSONObject comms(String endpoint, JSONObject body, String token) throws Exception {
        return post(KarmaEnvironment.DJANGO_BASE_URL + "communications/v1/" + endpoint, body, token);
    }

    private static JSONObject post(String url, JSONObject body, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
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

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Idles the main looper, where Volley and the tasks deliver, until done or 10 s pass. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        } while (System.nanoTime() < end);
        throw new AssertionError("timed out");
    }

    /** Clicks a toolbar's navigation (back) button. */
    static void back(Toolbar toolbar) throws Exception {
        Field nav = Toolbar.class.getDeclaredField("mNavButtonView");
        nav.setAccessible(true);
        ((View) nav.get(toolbar)).performClick();
    }

    /** The screen this one started last, or null. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
