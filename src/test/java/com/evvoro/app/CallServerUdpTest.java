package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evvoro.stubs.RestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The call server's UDP services on api.callserver.example (stubs/CallUdp) through the app's own
 * clients: UDPCallLanding's balance lookup (11729), UDPDND and UDPdnddata's DND list (12729).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallServerUdpTest {
    /**
     * Pre-incremented at each sign-up, so the first sends "udp-device-1" and later ones get ids
     * not used before in this run.
     */
    private static int devices;

    @Before
    public void startServer() throws Exception {
        RestServer.start();
    }

    @Test
    public void balanceLookupReadsTheWalletAndGivesNullWhenNothingAnswers() throws Exception {
        String id = signUp("Asha");
        // A freshly signed-up account's balance comes back as the string "10".
        assertEquals("10", new UDPCallLanding(id).call());
        // No account, no answer: null after the three tries.
        assertNull(new UDPCallLanding("999999").call());
    }

    @Test
    public void dndListNamesWhoTurnedBusyUntilAvailableAgainAndGivesNullWhenNothingAnswers() throws Exception {
        String id = signUp("Ravi");
        // A "0" status puts the id on the DND list and a "1" status takes it off, as the two
        // assertions that follow check.
        new UDPDND(id, "0").run();
        assertTrue(busyIds(new UDPdnddata("0").call()).contains(id));
        new UDPDND(id, "1").run();
        assertFalse(busyIds(new UDPdnddata("0").call()).contains(id));
        assertNull(new UDPdnddata("not-an-id").call());
    }

    /** The busy ids as Downloaddnddata splits the reply: before '#', joined by '-'. */
    private static List<String> busyIds(String reply) {
        // Keeps only the text before the first '#' (the whole reply if there is none) and splits
        // it on '-'. For example, "12-34#x" gives ["12", "34"].
        return Arrays.asList(reply.split("#", -1)[0].split("-"));
    }

    /**
     * Posts a username and a device id to the account-create URL, requires HTTP 200 and returns
     * the new account's user_id from the JSON reply.
     */
    private static String signUp(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ALL_URL.URL_IMEI_CREATE_ACC).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", name).put("android_id", "udp-device-" + ++devices)
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("user_id");
        }
    }
}
