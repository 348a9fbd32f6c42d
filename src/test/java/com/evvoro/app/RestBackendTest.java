/*
 * Runs the app's server calls end to end against RestServer, covering accounts, profiles,
 * directory and media, videos, gifts and wallet, withdrawals, friends and blocks, creator uploads,
 * chat, device registration, Firebase tokens and error statuses. Every JSON call goes through
 * send, which rebuilds the request as a plain JsonObjectRequest with the original method, URL,
 * body and headers. send queues it on MySingleton's Volley queue and idles the main looper until a
 * listener stores the answer. post and comms return the JSON answer and fail the test on an error,
 * while error and commsError hand back the VolleyError so its status can be checked. Downloads and
 * the profile-photo form use HttpURLConnection directly, and the media upload calls
 * CreatorMediaUploadWorker.doWork on the test thread.
 */
package com.evvoro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvoro.stubs.RestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's requests (MySingleton's Volley queue, ALL_URL's endpoints, KarmaAuthenticatedJsonRequest,
 * CreatorMediaUploadWorker) against the REST stand-in in stubs/, over TLS to the hosts the code
 * names, each answer read the way the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestBackendTest {
    /**
     * Counter for generated device ids in signUp. It is static and never reset, so each sign-up
     * without an explicit device gets a distinct android_id within one JVM.
     */
    private static int devices;

    /**
     * Runs before every test, so each test's requests have a server to reach.
     */
    @Before
    public void startServer() throws Exception {
        RestServer.start();
    }

    @Test
    public void signUpThenLookupByDeviceOrTokenFindsTheSameAccount() throws Exception {
        JSONObject first = signUp("signup-device", "Asha");
        assertEquals("ok", first.getString("message"));
        assertTrue(KarmaEnvironment.isAllowedUserId(first.getString("user_id")));
        assertFalse(first.getBoolean("recovered_existing"));
        // The bonus arrives as the string "10" and appears in WalletSummary as 10 calling points
        // with no earnings.
        assertEquals("10", first.getString("bonus_amount"));
        WalletSummary wallet = wallet(first.getString("token"));
        assertEquals(10, wallet.callingPoints, 0);
        assertEquals(0, wallet.earnings, 0);

        // A second sign-up from the same device with another name recovers the first account. The
        // user_id is the same, the original name is kept and no bonus is awarded.
        JSONObject again = signUp("signup-device", "Other");
        assertTrue(again.getBoolean("recovered_existing"));
        assertFalse(again.getBoolean("bonus_awarded"));
        assertEquals(first.getString("user_id"), again.getString("user_id"));
        assertEquals("Asha", again.getString("profile_name"));

        // URL_IMEI looks up by device. A known device gives "old" with that account's token. An
        // unknown device that sends the hiddentoken gets the same account. A device with neither
        // gives "new".
        JSONObject byDevice = post(ALL_URL.URL_IMEI, new JSONObject().put("android_id", "signup-device"));
        assertEquals("old", byDevice.getString("message"));
        assertEquals(first.getString("token"), byDevice.getString("token"));
        JSONObject byToken = post(ALL_URL.URL_IMEI,
                new JSONObject().put("android_id", "new-phone").put("hiddentoken", first.getString("token")));
        assertEquals(first.getString("user_id"), byToken.getString("user_id"));
        assertEquals("new", post(ALL_URL.URL_IMEI, new JSONObject().put("android_id", "unknown-device")).getString("message"));
    }

    @Test
    public void profileEditsStatusHeartbeatDndHealthAndDeletion() throws Exception {
        JSONObject me = signUp(null, "Ravi");
        String token = me.getString("token"), id = me.getString("user_id");
        // video_enabled is sent as the string "1" but comes back as a JSON boolean.
        JSONObject edit = post(ALL_URL.URL_EDIT_PROFILE_IMEI, new JSONObject().put("token", token)
                .put("new_profilename", "Ravi K").put("gender", "male").put("city", "Pune").put("video_enabled", "1"));
        assertEquals("successful", edit.getString("message"));
        assertTrue(edit.getBoolean("video_enabled"));
        assertEquals("saved", post(ALL_URL.URL_STATUS, new JSONObject().put("token", token).put("status", "Hello")).getString("message"));
        JSONObject profile = post(ALL_URL.URL_BUDDY_PROFILE, new JSONObject().put("token", token).put("buddy_id", id));
        assertEquals(id, profile.getString("user_id"));
        assertEquals("Ravi K", profile.getString("profile_name"));
        assertEquals("male", profile.getString("gender"));
        assertEquals("Hello", profile.getString("status"));
        assertTrue(CreatorPresence.callableNow(profile));
        assertTrue(KarmaMediaUrls.isTrusted(profile.getString("profile_image_url")));

        // The heartbeat's answer is not checked. The DND lookup that follows is keyed by user id
        // rather than token.
        post(ALL_URL.URL_ACTIVITY, new JSONObject().put("token", token));
        assertTrue(post(ALL_URL.URL_DND_STATUS, new JSONObject().put("userid", id)).getBoolean("is_available"));
        // The health URL is probed outside Volley with HEAD, and only the status code matters.
        HttpURLConnection health = (HttpURLConnection) new URL(ALL_URL.URL_HEALTH).openConnection();
        health.setRequestMethod("HEAD");
        assertEquals(200, health.getResponseCode());

        JSONObject deletion = post(ALL_URL.URL_DELETE, new JSONObject().put("token", token));
        assertEquals("success", deletion.getString("status"));
        // Deletion succeeds only if the answer also carries a non-empty scheduled_for_display
        // string.
        assertFalse(deletion.getString("scheduled_for_display").isEmpty());
    }

    @Test
    public void directoryCreatorProfilesMediaAndDeck() throws Exception {
        String token = signUp(null, "Neha").getString("token");
        // Signing in makes the creator the most recently active, so first in the directory.
        String creatorId = creator(2).getString("user_id");
        // Each directory entry carries is_creator, online, a display image URL and last_active_at.
        // Separate online_user_ids and blocked_user_ids arrays sit alongside the users.
        JSONObject directory = post(ALL_URL.URL_CALL_DIRECTORY, new JSONObject().put("token", token));
        JSONArray users = directory.getJSONArray("users");
        assertTrue(users.length() >= 4);
        JSONObject first = users.getJSONObject(0);
        assertEquals(creatorId, first.getString("user_id"));
        assertTrue(first.getBoolean("is_creator") && first.getBoolean("online"));
        assertTrue(KarmaMediaUrls.isTrusted(first.getString("display_image_url")));
        assertTrue(directory.getJSONArray("online_user_ids").toString().contains(creatorId));
        assertFalse(first.isNull("last_active_at"));

        JSONObject profile = post(ALL_URL.URL_BUDDY_PROFILE, new JSONObject().put("token", token).put("buddy_id", creatorId));
        // The photo and video counts are read from the sanitized cache copy's nested "creator"
        // object, as the app stores it, not from the raw profile.
        JSONObject cached = CreatorProfileCache.sanitizedCopy(creatorId, profile);
        int photos = cached.getJSONObject("creator").getInt("photo_count");
        assertTrue(photos > 0 && cached.getJSONObject("creator").getInt("video_count") > 0);

        // Pagination trace: limit 1 returns one photo with has_more, and following next_cursor
        // with limit 12 returns the rest. For example, 3 photos give a second page of 2, and 1 + 2
        // equals photo_count. The equality holds only while photo_count is at most 13.
        JSONObject page = post(ALL_URL.URL_CREATOR_MEDIA, new JSONObject().put("token", token)
                .put("creator_id", creatorId).put("type", "photo").put("limit", 1));
        assertTrue(page.getBoolean("has_more"));
        JSONObject rest = post(ALL_URL.URL_CREATOR_MEDIA, new JSONObject().put("token", token)
                .put("creator_id", creatorId).put("type", "photo").put("limit", 12).put("cursor", page.getString("next_cursor")));
        assertEquals(photos, 1 + rest.getJSONArray("items").length());
        String image = page.getJSONArray("items").getJSONObject(0).getString("image_url");
        assertTrue(KarmaMediaUrls.isTrusted(image));
        // The first two bytes must be the JPEG start-of-image marker, so the URL serves an actual
        // image.
        byte[] jpeg = get(image);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The feed search uses the directory entry's profile_name, and the creator must be the
        // first hit.
        JSONArray found = post(ALL_URL.URL_CREATOR_FEED, new JSONObject().put("token", token).put("limit", 12)
                .put("query", first.getString("profile_name"))).getJSONArray("creators");
        assertEquals(creatorId, found.getJSONObject(0).getString("profile_id"));
        // Each feed creator carries one video whose duration must lie between 1 and 59 seconds.
        int seconds = found.getJSONObject(0).getJSONObject("video").getInt("duration_seconds");
        assertTrue(seconds > 0 && seconds < 60);
    }

    @Test
    public void videoFeedViewsLikesCommentsAndReports() throws Exception {
        String token = signUp(null, "Kiran").getString("token");
        // A fresh account starts a new deck round, with more creators to fetch after this page.
        JSONObject deck = post(ALL_URL.URL_VIDEO_DECK, new JSONObject().put("token", token).put("limit", 10));
        assertTrue(deck.getBoolean("next_starts_new_round") && deck.getBoolean("has_more"));
        JSONObject creator = deck.getJSONArray("creators").getJSONObject(0);
        JSONObject video = creator.getJSONObject("initial_video");
        long videoId = video.getLong("id");
        assertTrue(KarmaMediaUrls.isTrusted(video.getString("playback_url")));
        assertFalse(video.getBoolean("viewed"));
        // Views are posted as an array of ids. The window around the anchor video then reports it
        // viewed at the position given by anchor_index.
        post(ALL_URL.URL_VIDEO_VIEWS, new JSONObject().put("token", token).put("video_ids", new JSONArray().put(videoId)));
        JSONObject window = post(ALL_URL.URL_VIDEO_WINDOW, new JSONObject().put("token", token)
                .put("creator_id", creator.getString("profile_id")).put("anchor_video_id", videoId).put("limit", 50));
        JSONArray items = window.getJSONArray("items");
        assertTrue(items.getJSONObject(window.getInt("anchor_index")).getBoolean("viewed"));

        JSONObject like = post(ALL_URL.URL_VIDEO_LIKE, new JSONObject().put("token", token).put("video_id", videoId).put("liked", true));
        assertTrue(like.getBoolean("liked"));
        // Exactly 1 like is expected, so no other account has liked this video before this test's
        // like.
        assertEquals(1, like.getInt("like_count"));

        JSONObject created = post(ALL_URL.URL_VIDEO_COMMENT_CREATE, new JSONObject().put("token", token)
                .put("video_id", videoId).put("body", "Lovely"));
        JSONObject comment = created.getJSONObject("comment");
        // The comment's author may delete it but not hide it. Hiding is refused with 403, and
        // deletion brings the count back to 0.
        assertTrue(comment.getBoolean("can_delete") && !comment.getBoolean("can_hide"));
        assertEquals(1, created.getInt("comment_count"));
        JSONObject listed = post(ALL_URL.URL_VIDEO_COMMENTS, new JSONObject().put("token", token).put("video_id", videoId).put("limit", 30));
        assertEquals("Lovely", listed.getJSONArray("comments").getJSONObject(0).getString("body"));
        JSONObject commentId = new JSONObject().put("token", token).put("comment_id", comment.getLong("id"));
        assertEquals(403, status(error(ALL_URL.URL_VIDEO_COMMENT_HIDE, commentId)));
        assertEquals(0, post(ALL_URL.URL_VIDEO_COMMENT_DELETE, commentId).getInt("comment_count"));

        // After the report, the same window is one item shorter, so the reported video is no
        // longer listed for this user.
        post(ALL_URL.URL_VIDEO_REPORT, new JSONObject().put("token", token).put("video_id", videoId).put("reason", "spam"));
        JSONArray after = post(ALL_URL.URL_VIDEO_WINDOW, new JSONObject().put("token", token)
                .put("creator_id", creator.getString("profile_id")).put("anchor_video_id", videoId).put("limit", 50)).getJSONArray("items");
        assertEquals(items.length() - 1, after.length());
    }

    @Test
    public void giftsMoveBalanceToTheCreatorsEarnings() throws Exception {
        JSONObject fan = signUp(null, "Dev");
        String token = fan.getString("token");
        JSONObject creator = creator(2);
        String creatorToken = creator.getString("token");
        // The first catalogue gift is read, and the sends below use its code "rose". giftImageUrl
        // must return the server's image_url unchanged when one is given.
        JSONObject rose = post(ALL_URL.URL_ALLGIFT, new JSONObject().put("token", token)).getJSONArray("Gift_List").getJSONObject(0);
        String imageUrl = rose.getString("image_url");
        assertEquals(imageUrl, ALL_URL.giftImageUrl(imageUrl, rose.getString("name"), rose.getString("code")));
        // The "ring" code is expected to produce the uid "-1" instead of a gift.
        assertEquals("-1", sendGift(token, creator.getString("user_id"), "ring", "g1"));

        // Sending again with the same client_gift_id returns the same uid. The balance then reads
        // 0 from the 10-point sign-up bonus.
        String uid = sendGift(token, creator.getString("user_id"), "rose", "g2");
        assertEquals(uid, sendGift(token, creator.getString("user_id"), "rose", "g2"));
        assertEquals(0, wallet(token).callingPoints, 0);
        // Earnings are read before delivery. Confirming with URL_DELIVERED_GIFT must raise them by
        // exactly the gift's cost.
        double earned = wallet(creatorToken).earnings;
        assertEquals("SUCCESS", post(ALL_URL.URL_DELIVERED_GIFT, new JSONObject().put("token", creatorToken).put("uid", uid)).getString("status"));
        assertEquals(earned + rose.getDouble("cost"), wallet(creatorToken).earnings, 0);
        JSONArray passbook = post(ALL_URL.URL_PASSBOOK, new JSONObject().put("token", creatorToken)).getJSONArray("user_list");
        // The newest passbook entry is last. TransactionDisplay must map its server status to
        // "Completed".
        JSONObject entry = passbook.getJSONObject(passbook.length() - 1);
        assertEquals("gift received", entry.getString("type"));
        assertEquals("Completed", TransactionDisplay.status(entry.getString("status")));

        // The Bearer-authenticated gift listing reports accepted and pending as the strings "1"
        // and "0". After hiding the gift, the same listing is empty.
        JSONObject list = comms(Request.Method.GET, "gifts/?limit=100", null, token);
        JSONObject gift = list.getJSONArray("gifts").getJSONObject(0);
        assertEquals(uid, gift.getString("uid"));
        assertEquals("1", gift.getString("accepted"));
        assertEquals("0", gift.getString("pending"));
        comms(Request.Method.POST, "gifts/hide/", new JSONObject().put("gift_uid", uid), token);
        assertEquals(0, comms(Request.Method.GET, "gifts/?limit=100", null, token).getJSONArray("gifts").length());

        // A refused gift and a cancelled one give the points back.
        JSONObject other = signUp(null, "Mona");
        // A second fan, starting from the 10-point bonus, is back at 10 after the creator rejects
        // one rose and again after cancelling another.
        String second = sendGift(other.getString("token"), creator.getString("user_id"), "rose", "g3");
        assertEquals("SUCCESS", post(ALL_URL.URL_REJECT_GIFT, new JSONObject().put("token", creatorToken).put("uid", second)).getString("status"));
        assertEquals(10, wallet(other.getString("token")).callingPoints, 0);
        String third = sendGift(other.getString("token"), creator.getString("user_id"), "rose", "g4");
        assertEquals("SUCCESS", post(ALL_URL.URL_CANCEL_GIFT, new JSONObject().put("token", other.getString("token")).put("uid", third)).getString("status"));
        assertEquals(10, wallet(other.getString("token")).callingPoints, 0);
    }

    @Test
    public void withdrawalNeedsFiveHundredAndThatMuchEarned() throws Exception {
        String token = creator(3).getString("token");
        // The same JSONObject is reused, and put replaces "amount", so the second request differs
        // only in the amount.
        JSONObject request = new JSONObject().put("token", token).put("person_name", "Kavya").put("bank_name", "SBI")
                .put("ifsc", "SBIN0001234").put("acc_no", "12345678").put("mobile", "9876543210");
        // "100" is refused as below the 500 minimum. "500" passes that check but exceeds this
        // creator's earnings.
        assertEquals("more than 500", post(ALL_URL.URL_WITHDRAW, request.put("amount", "100")).getString("status"));
        assertEquals("insufficient balance", post(ALL_URL.URL_WITHDRAW, request.put("amount", "500")).getString("status"));
        JSONObject bank = post(ALL_URL.URL_FETCH_BANK_DETAILS, new JSONObject().put("token", token));
        assertEquals("success", bank.getString("status"));
        // No bank details have been saved for this creator, so the list is empty while status is
        // still success.
        assertEquals(0, bank.getJSONArray("data").length());
        // AccountBalanceDisplay must report a positive amount still to earn before a withdrawal is
        // possible.
        assertTrue(AccountBalanceDisplay.remainingToWithdraw(wallet(token).earnings) > 0);
    }

    @Test
    public void friendsRatingsBlocksReportsFeedbackAndCrashes() throws Exception {
        String token = signUp(null, "Tara").getString("token");
        String creatorId = creator(1).getString("user_id");
        // The import sends the creator plus an id with no account, and only the creator comes back
        // as a friend.
        JSONArray friends = post(ALL_URL.URL_FRIENDS_IMPORT, new JSONObject().put("token", token)
                .put("friend_ids", new JSONArray().put(creatorId).put("999999"))).getJSONArray("friends");
        assertEquals(1, friends.length());
        assertEquals(creatorId, friends.getJSONObject(0).getString("user_id"));
        JSONObject unfriend = post(ALL_URL.URL_FRIENDS_SET, new JSONObject().put("token", token).put("friend_id", creatorId).put("is_friend", false));
        assertEquals("success", unfriend.getString("status"));
        assertEquals(0, post(ALL_URL.URL_FRIENDS_LIST, new JSONObject().put("token", token)).getJSONArray("friends").length());
        // Setting friendship for an id with no account is a 404 rather than a silent success.
        assertEquals(404, status(error(ALL_URL.URL_FRIENDS_SET, new JSONObject().put("token", token).put("friend_id", "999999").put("is_friend", true))));

        // Stars are sent as the string "4" and read back on the profile as "4.0".
        post(ALL_URL.URL_SAVE_RATING, new JSONObject().put("token", token).put("remote", creatorId).put("stars", "4").put("block", "0"));
        assertEquals("4.0", post(ALL_URL.URL_BUDDY_PROFILE, new JSONObject().put("token", token).put("buddy_id", creatorId)).getString("rating"));
        // Zero stars with block "1" puts the creator on the block list, keyed "id" there.
        post(ALL_URL.URL_SAVE_RATING, new JSONObject().put("token", token).put("remote", creatorId).put("stars", "0").put("block", "1"));
        JSONArray blocked = post(ALL_URL.URL_BLOCK, new JSONObject().put("token", token)).getJSONArray("blocklist");
        assertEquals(creatorId, blocked.getJSONObject(0).getString("id"));
        JSONObject directory = post(ALL_URL.URL_CALL_DIRECTORY, new JSONObject().put("token", token));
        // The check matches the exact "user_id":"<id>" pair, because the id still appears
        // elsewhere in the answer, in blocked_user_ids.
        assertFalse(directory.getJSONArray("users").toString().contains("\"user_id\":\"" + creatorId + "\""));
        assertTrue(directory.getJSONArray("blocked_user_ids").toString().contains(creatorId));
        // Posting the creator as bid to URL_BLOCK is expected to answer success.
        assertEquals("success", post(ALL_URL.URL_BLOCK, new JSONObject().put("token", token).put("bid", creatorId)).getString("status"));

        assertEquals("ok", post(ALL_URL.URL_REPORT, new JSONObject().put("token", token).put("reported", creatorId)
                .put("reason", "Abusive").put("rtext", "rude")).getString("msg"));
        assertEquals("saved", post(ALL_URL.URL_FEEDBACK, new JSONObject().put("token", token)
                .put("feedback", "Nice app").put("rating", "great")).getString("message"));
        // The crash report carries no token, and its answer is not checked beyond not being an
        // error.
        post(ALL_URL.URL_CRASH, new JSONObject().put("crashId", "c1").put("stackTrace", "java.lang.Error"));
    }

    @Test
    public void creatorBioEarningsPhotoAndChunkedMediaUpload() throws Exception {
        JSONObject creator = creator(4);
        String token = creator.getString("token"), id = creator.getString("user_id");
        // A bio is echoed back on save. A bio of 501 characters is refused with 400.
        assertEquals("Evening chats", post(ALL_URL.URL_CREATOR_BIO, new JSONObject().put("token", token).put("bio", "Evening chats")).getString("bio"));
        assertEquals(400, status(error(ALL_URL.URL_CREATOR_BIO, new JSONObject().put("token", token).put("bio", "x".repeat(501)))));
        // A new creator's analysis total is the string "0". The standing counts at least the four
        // seeded creators used in these tests.
        JSONObject analysis = post(ALL_URL.URL_GIRL, new JSONObject().put("token", token));
        assertEquals("0", analysis.getJSONObject("girldata").getString("total"));
        GirlStandingData standing = GirlStandingData.fromJson(analysis.getJSONObject("standing"));
        assertTrue(standing.totalGirls >= 4);

        // The multipart upload's returned URL must serve back exactly the uploaded bytes.
        byte[] photo = "profile-photo-bytes".getBytes(StandardCharsets.UTF_8);
        JSONObject upload = new JSONObject(multipart(ALL_URL.URL_DP_UPLOAD, id, token, photo));
        assertEquals("success", upload.getString("status"));
        assertArrayEquals(photo, get(upload.getString("image_url")));

        // 300 KiB in chunks of the server's 256 KiB.
        Context context = RuntimeEnvironment.getApplication();
        // The worker receives no token in its input Data, so the creator's token is written under
        // TOKEN_1 in default preferences. commit makes the write synchronous before doWork runs.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TOKEN_1", token).commit();
        File file = File.createTempFile("upload", ".jpg");
        // 300 × 1024 = 307200 bytes. At 262144 bytes per chunk, that is one full chunk plus a
        // final one of 45056 bytes, so the worker has to send more than one chunk.
        byte[] bytes = new byte[300 * 1024];
        // A varying pattern, so the final byte-for-byte comparison is not satisfied by zero-filled
        // content.
        for (int k = 0; k < bytes.length; k++) bytes[k] = (byte) (k * 31);
        Files.write(file.toPath(), bytes);
        // A fresh idempotency key per run, so the server treats this as a new upload.
        Data input = new Data.Builder().putString(CreatorMediaUploadWorker.KEY_FILE_PATH, file.getPath())
                .putString(CreatorMediaUploadWorker.KEY_FILENAME, "beach.jpg").putString(CreatorMediaUploadWorker.KEY_CONTENT_TYPE, "image/jpeg")
                .putString(CreatorMediaUploadWorker.KEY_MEDIA_TYPE, "photo").putString(CreatorMediaUploadWorker.KEY_CAPTION, "Beach")
                .putString(CreatorMediaUploadWorker.KEY_IDEMPOTENCY, UUID.randomUUID().toString()).build();
        // doWork is called directly on the test thread, with the parameters built below, instead
        // of being scheduled through WorkManager.
        ListenableWorker.Result result = new CreatorMediaUploadWorker(context, parameters(input)).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        JSONArray items = post(ALL_URL.URL_CREATOR_MEDIA, new JSONObject().put("token", token).put("creator_id", id)
                .put("type", "photo").put("limit", 50)).getJSONArray("items");
        // The new upload is expected as the last photo in the creator's list, with its caption and
        // full content intact.
        JSONObject last = items.getJSONObject(items.length() - 1);
        assertEquals("Beach", last.getString("caption"));
        assertArrayEquals(bytes, get(last.getString("image_url")));
    }

    @Test
    public void chatSendHistoryThreadsSyncReadAndDelete() throws Exception {
        JSONObject fan = signUp(null, "Ishan");
        String fanToken = fan.getString("token"), fanId = fan.getString("user_id");
        JSONObject creator = creator(1);
        String creatorToken = creator.getString("token"), creatorId = creator.getString("user_id");
        // The server echoes the client_message_id, derives thread_id as ChatPaths.threadId gives
        // it for the pair, and stamps a positive millisecond creation time.
        JSONObject sent = comms(Request.Method.POST, "chat/send/",
                new JSONObject().put("peer_id", creatorId).put("text", "Hello there").put("client_message_id", "c-1"), fanToken)
                .getJSONObject("message");
        assertEquals("c-1", sent.getString("client_message_id"));
        assertEquals(ChatPaths.threadId(fanId, creatorId), sent.getString("thread_id"));
        assertTrue(sent.getLong("created_at_ms") > 0);
        // The second text is refused with 400 while the first, from the same sender to the same
        // peer, was accepted.
        assertEquals(400, status(commsError(Request.Method.POST, "chat/send/",
                new JSONObject().put("peer_id", creatorId).put("text", "call 98").put("client_message_id", "c-2"), fanToken)));

        // The creator's newest thread is with the fan, shows one unread message and previews its
        // text.
        JSONObject thread = comms(Request.Method.GET, "chat/threads/?limit=" + ChatPaths.PAGE_SIZE, null, creatorToken)
                .getJSONArray("threads").getJSONObject(0);
        assertEquals(fanId, thread.getString("peer_id"));
        assertEquals(1, thread.getInt("unread_count"));
        assertEquals("Hello there", thread.getString("last_message_text"));
        JSONArray history = comms(Request.Method.GET, "chat/history/?peer_id=" + fanId + "&limit=50", null, creatorToken)
                .getJSONArray("messages");
        assertEquals(sent.getString("message_id"), history.getJSONObject(0).getString("message_id"));
        // Sync from event 0 returns the send as the last event, and next_event_id equals that
        // event's id. Asking after next_event_id returns nothing, so the value works as a resume
        // cursor.
        JSONObject sync = comms(Request.Method.GET, "chat/sync/?after_event_id=0&limit=100", null, creatorToken);
        JSONObject event = sync.getJSONArray("events").getJSONObject(sync.getJSONArray("events").length() - 1);
        assertEquals(sent.getString("message_id"), event.getJSONObject("message").getString("message_id"));
        assertEquals(event.getLong("event_id"), sync.getLong("next_event_id"));
        assertEquals(0, comms(Request.Method.GET, "chat/sync/?after_event_id=" + sync.getLong("next_event_id") + "&limit=100",
                null, creatorToken).getJSONArray("events").length());

        // Marking read through the sent message sets last_read_message_id and clears the thread's
        // unread count.
        JSONObject read = comms(Request.Method.POST, "chat/read/",
                new JSONObject().put("peer_id", fanId).put("through_message_id", sent.getString("message_id")), creatorToken);
        assertEquals(sent.getString("message_id"), read.getString("last_read_message_id"));
        assertEquals(0, comms(Request.Method.GET, "chat/threads/?limit=50", null, creatorToken)
                .getJSONArray("threads").getJSONObject(0).getInt("unread_count"));

        // Deleting the conversation empties only the creator's history; the fan's side still holds
        // its one message. delete-all then clears every thread of the fan.
        comms(Request.Method.POST, "chat/delete/", new JSONObject().put("peer_id", fanId), creatorToken);
        assertEquals(0, comms(Request.Method.GET, "chat/history/?peer_id=" + fanId + "&limit=50", null, creatorToken)
                .getJSONArray("messages").length());
        assertEquals(1, comms(Request.Method.GET, "chat/history/?peer_id=" + creatorId + "&limit=50", null, fanToken)
                .getJSONArray("messages").length());
        comms(Request.Method.POST, "chat/delete-all/", new JSONObject(), fanToken);
        assertEquals(0, comms(Request.Method.GET, "chat/threads/?limit=50", null, fanToken).getJSONArray("threads").length());
    }

    @Test
    public void deviceRegistrationAndFirebaseCustomToken() throws Exception {
        JSONObject me = signUp(null, "Anil");
        String token = me.getString("token");
        JSONObject device = new JSONObject().put("installation_id", "install-1").put("environment", "prod");
        // The device object is copied through its JSON text before adding fcm_token and
        // app_version, because put mutates. Unregister is therefore sent only installation_id and
        // environment.
        comms(Request.Method.POST, "devices/register/", new JSONObject(device.toString()).put("fcm_token", "fcm-1").put("app_version", "1.0"), token);
        comms(Request.Method.POST, "devices/unregister/", device, token);

        JSONObject answer = comms(Request.Method.POST, "firebase/token/", new JSONObject().put("environment", "prod"), token);
        assertEquals(me.getString("user_id"), answer.getString("firebase_uid"));
        assertEquals("prod", answer.getString("environment"));
        String[] jwt = answer.getString("firebase_token").split("\\.");
        assertEquals(3, jwt.length);
        // The token is checked as an HS256 JWT. The HMAC-SHA256 of "header.payload" under the
        // secret shared with RestServer must equal the URL-safe Base64-decoded third part.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("evvoro-stubs-firebase-token-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(signature, Base64.getUrlDecoder().decode(jwt[2]));
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
        assertEquals(me.getString("user_id"), claims.getString("uid"));
        // exp − iat = 3600 seconds, a one-hour lifetime, and uid is the app's user_id.
        assertEquals(3600, claims.getLong("exp") - claims.getLong("iat"));
    }

    @Test
    public void refusedTokenAndMalformedBody() throws Exception {
        // A refused token is a 401: Volley's AuthFailureError on the legacy body token and on the Bearer header.
        VolleyError legacy = error(ALL_URL.URL_WALLET, new JSONObject().put("token", "not-a-token"));
        assertTrue(legacy instanceof AuthFailureError);
        assertEquals(401, status(legacy));
        assertEquals(401, status(commsError(Request.Method.GET, "chat/threads/?limit=50", null, "not-a-token")));
        // A body without a required field is a 400, which FriendSyncManager takes as a refused change.
        String token = signUp(null, "Lata").getString("token");
        VolleyError malformed = error(ALL_URL.URL_FRIENDS_SET, new JSONObject().put("token", token).put("is_friend", true));
        assertEquals(400, status(malformed));
        // The 400 body names the missing field, here friend_id.
        assertTrue(new String(malformed.networkResponse.data, StandardCharsets.UTF_8).contains("friend_id"));
    }

    // ---- the app's way of sending and reading ----

    private static JSONObject signUp(String device, String name) throws Exception {
        // Fields are the ones the app's sign-up posts, with a neutral location and a blank gender.
        // A null device gets a generated id such as "test-device-3", so it is a new account.
        return post(ALL_URL.URL_IMEI_CREATE_ACC, new JSONObject().put("username", name).put("country", "India").put("gender", "")
                .put("android_id", device != null ? device : "test-device-" + ++devices).put("latitude", "0.0").put("longitude", "0.0")
                .put("bonus_location_status", "unavailable").put("armversion", "x86_64").put("appversion", "1.0"));
    }

    /** A seeded creator, found by its device as Splash's lookup does. */
    private static JSONObject creator(int n) throws Exception {
        // The answer carries token and user_id in the same shape as a sign-up.
        return post(ALL_URL.URL_IMEI, new JSONObject().put("android_id", "creator-device-" + n));
    }

    private static WalletSummary wallet(String token) throws Exception {
        JSONObject w = post(ALL_URL.URL_WALLET, new JSONObject().put("token", token));
        // The wallet's three point fields arrive as strings and are parsed by WalletSummary, which
        // yields callingPoints and earnings.
        return WalletSummary.from(w.getString("points_offered"), w.getString("points_added"), w.getString("points_earned"));
    }

    private static String sendGift(String token, String to, String code, String clientId) throws Exception {
        // giftcost and giftvirtual are sent blank, with the gift's code also used as its name.
        // client_gift_id is the key a repeated send is matched on.
        return post(ALL_URL.URL_SENDGIFT, new JSONObject().put("token", token).put("giftreceiver", to).put("giftname", code)
                .put("giftcost", "").put("giftvirtual", "").put("giftcode", code).put("client_gift_id", clientId)).getString("uid");
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        // The null listeners are never used. send copies only the method, URL, body and headers
        // from this template.
        Object answer = send(new JsonObjectRequest(Request.Method.POST, url, body, null, null));
        // The failure message carries the URL and HTTP status, with −1 when there was no response
        // at all.
        if (answer instanceof VolleyError) throw new AssertionError(url + " failed: " + status((VolleyError) answer), (VolleyError) answer);
        return (JSONObject) answer;
    }

    private static VolleyError error(String url, JSONObject body) throws Exception {
        // A successful answer makes the cast fail with ClassCastException, so callers use this
        // only where an error is expected.
        return (VolleyError) send(new JsonObjectRequest(Request.Method.POST, url, body, null, null));
    }

    private static JSONObject comms(int method, String endpoint, JSONObject body, String token) throws Exception {
        Object answer = send(commsRequest(method, endpoint, body, token));
        if (answer instanceof VolleyError) throw new AssertionError(endpoint + " failed: " + status((VolleyError) answer), (VolleyError) answer);
        return (JSONObject) answer;
    }

    private static VolleyError commsError(int method, String endpoint, JSONObject body, String token) throws Exception {
        return (VolleyError) send(commsRequest(method, endpoint, body, token));
    }

    private static Request<JSONObject> commsRequest(int method, String endpoint, JSONObject body, String token) {
        // Chat, gifts, devices and Firebase calls live under DJANGO_BASE_URL +
        // "communications/v1/", and KarmaAuthenticatedJsonRequest adds the token as a header.
        return new KarmaAuthenticatedJsonRequest(method, KarmaEnvironment.DJANGO_BASE_URL + "communications/v1/" + endpoint,
                body, token, null, null);
    }

    /** Sends through MySingleton's queue and idles the main looper, where Volley delivers, until the answer. */
    private static Object send(Request<JSONObject> template) throws Exception {
        // A holder the listener lambdas can set. The same reference receives either the JSONObject
        // or the VolleyError, and the caller tells them apart with instanceof.
        AtomicReference<Object> answer = new AtomicReference<>();
        // The template's body bytes are parsed back into a JSONObject because JsonObjectRequest
        // takes one. A null body stays null, as for GET.
        JsonObjectRequest request = new JsonObjectRequest(template.getMethod(), template.getUrl(),
                template.getBody() == null ? null : new JSONObject(new String(template.getBody(), StandardCharsets.UTF_8)),
                answer::set, answer::set) {
            @Override
            public java.util.Map<String, String> getHeaders() throws AuthFailureError {
                // Forwarding the template's headers keeps authentication, such as
                // KarmaAuthenticatedJsonRequest's token header, on the rebuilt request.
                return template.getHeaders();
            }
        };
        // Without caching, a repeated identical request, such as the two gift listings, reaches
        // the server instead of Volley's response cache.
        request.setShouldCache(false);
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // 15-second deadline measured with nanoTime.
        long end = System.nanoTime() + 15_000_000_000L;
        while (answer.get() == null && System.nanoTime() < end) {
            // Volley does the network work off the main thread and posts its result to the main
            // looper. Idling that looper runs the posted callback, and the short sleep keeps the
            // loop from spinning.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Only a missing answer fails here. Whether an error is acceptable is decided by the
        // caller.
        assertNotEquals("no answer from " + template.getUrl(), null, answer.get());
        return answer.get();
    }

    private static int status(VolleyError error) {
        // −1 marks an error with no HTTP response, such as a timeout or a failed connection.
        return error.networkResponse == null ? -1 : error.networkResponse.statusCode;
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before reading, so a failed download fails the test here instead
        // of throwing from getInputStream.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The form Dp_Upload posts: my_id, token, then the image file. */
    private static String multipart(String url, String id, String token, byte[] image) throws Exception {
        // nanoTime makes the boundary unlikely to occur inside the image bytes.
        String boundary = "----KarmaProfile" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Order is my_id then token, each a plain form-data part ending in CRLF.
        for (String[] field : new String[][] {{"my_id", id}, {"token", token}}) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The image part is named "image", with filename "<id>_dp.jpg" and an image/jpeg content
        // type.
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + id
                + "_dp.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.writeBytes(image);
        // The closing delimiter ends in "--". The CRLF before it separates it from the raw image
        // bytes.
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What WorkManager hands a worker: the input, attempt 0, progress updates accepted. */
    private static WorkerParameters parameters(Data input) {
        // Runnable::run as the background executor runs anything submitted inline on the calling
        // thread. The progress updater returns an already completed future, so progress updates
        // finish at once. The task executor, worker factory and foreground updater are left null.
        return new WorkerParameters(UUID.randomUUID(), input, List.of(), new WorkerParameters.RuntimeExtras(), 0, 0,
                Runnable::run, EmptyCoroutineContext.INSTANCE, null, null, (context, id, data) -> {
                    SettableFuture<Void> done = SettableFuture.create();
                    done.set(null);
                    return done;
                }, null);
    }
}
