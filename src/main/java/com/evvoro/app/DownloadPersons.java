/*
 * Fetches a paged list of recommended persons from a server through Volley POST requests and
 * collects every page into one DirectoryBatch. When the last page arrives, the batch replaces the
 * in-memory lists, is synced to DatabaseHandler, and is written to shared preferences along with
 * the block, active and online ids and the payment settings. An AtomicBoolean lets only one paged
 * fetch run at a time. run() repeats the fetch while the app is running, waiting longer when the
 * database already holds available persons.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPersons implements Runnable {
    /**
     * Incremented on each pass of run() and set back to 0 when that loop exits, so it reads 0 once
     * the loop has ended.
     */
    public static final AtomicInteger counter = new AtomicInteger(0);
    static final long NORMAL_REFRESH_DELAY_MS = 50000L;
    static final long EMPTY_CACHE_RETRY_DELAY_MS = 5000L;

    private static final String TAG = "DownloadPersons";
    /**
     * Created lazily in getInstance; volatile so that other threads see the fully built instance.
     */
    private static volatile DownloadPersons instance;

    private final Context appContext;
    private final ExecutorService DATA_PIPELINE = Executors.newSingleThreadExecutor();
    /**
     * These four lists hold the last completed batch; only applyBatchOnPipelineThread writes them,
     * and it replaces their whole contents each time.
     */
    private final List<Person> person_list = new ArrayList<>();
    private final List<String> block_list = new ArrayList<>();
    private final List<String> active_list = new ArrayList<>();
    private final List<String> online_list = new ArrayList<>();
    /**
     * Released when the last page is applied, on a parse failure, on a missing token, in stop()
     * and in resetRequestFlag.
     */
    private final AtomicBoolean requestInFlight = new AtomicBoolean(false);

    private DownloadPersons(Context context) {
        appContext = context;
    }

    /**
     * Only the first caller's context is used, and its application context is stored, so contexts
     * passed later are ignored.
     */
    public static synchronized DownloadPersons getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadPersons(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns false for null and true for an empty array; otherwise it needs at least one object
     * whose user_id parses to a positive int, so [{"user_id":"abc"},{"user_id":"7"}] skips the
     * first through the caught exception and returns true.
     */
    public static boolean hasUsableRecommendationPayload(JSONArray payload) {
        if (payload == null) {
            return false;
        }
        if (payload.length() == 0) {
            return true;
        }
        for (int i = 0; i < payload.length(); i++) {
            JSONObject user = payload.optJSONObject(i);
            if (user == null) {
                continue;
            }
            try {
                if (Integer.parseInt(user.optString("user_id", "0")) > 0) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * With 3 cached available persons this gives 50000 ms, and with 0 it gives 5000 ms, so an
     * empty cache is refilled sooner.
     */
    public static long refreshDelayMs(int availableCount) {
        return availableCount > 0 ? NORMAL_REFRESH_DELAY_MS : EMPTY_CACHE_RETRY_DELAY_MS;
    }

    /**
     * Returns at once after queueing the first page, because the Volley request runs
     * asynchronously.
     */
    public void downloadpersons() {
        if (!requestInFlight.compareAndSet(false, true)) {
            return;
        }

        String token = PreferenceManager.getDefaultSharedPreferences(appContext).getString("TOKEN_1", "");
        // No request is sent without a token, so the gate must be released here or every later
        // call would return early.
        if (token.trim().isEmpty()) {
            requestInFlight.set(false);
            return;
        }

        requestPage(token, null, new DirectoryBatch());
    }

    @Override
    public void run() {
        // The loop ends only when isAppRunning turns false or the thread is interrupted; stop()
        // alone does not end it.
        while (CallDirectoryActivity.isAppRunning.get() && !Thread.currentThread().isInterrupted()) {
            counter.incrementAndGet();
            downloadpersons();
            // downloadpersons only queues the request, so this count reflects the previous sync; a
            // failed read leaves 0 and selects the short delay.
            int cachedCount = 0;
            try {
                cachedCount = DatabaseHandler.getInstance(appContext).getAvailablePersonsCount();
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(refreshDelayMs(cachedCount));
            } catch (InterruptedException e) {
                // Restores the interrupt status that sleep cleared before leaving the loop.
                Thread.currentThread().interrupt();
                break;
            }
        }
        counter.set(0);
    }

    /**
     * Cancels the queued Volley requests tagged with TAG and releases the gate so a new fetch can
     * start.
     */
    public void stop() {
        try {
            MySingleton.getInstance(appContext).getRequestQueue().cancelAll(TAG);
        } catch (Exception ignored) {
        }
        requestInFlight.set(false);
    }

    /**
     * The first page omits the cursor; later pages pass the server's next_cursor and reuse the
     * same batch, so results accumulate across pages.
     */
    private void requestPage(String token, String cursor, DirectoryBatch batch) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        if (cursor != null && !cursor.isEmpty()) {
            params.put("cursor", cursor);
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.service.example/profile/recommend8/",
                new org.json.JSONObject(params),
                new KarmaTaskCallback(this, batch, token),
                new CallbackDispatcher(this, 10));
        // stop() relies on this tag to cancel the requests.
        request.setTag(TAG);
        MySingleton.getInstance(appContext).addToRequestQueue(request);
    }

    /**
     * The executor has a single thread, so tasks queued here run one at a time in the order they
     * were submitted.
     */
    void enqueueBatch(DirectoryBatch batch, String token, JSONObject response) {
        DATA_PIPELINE.execute(new DispatchTask(this, response, batch, token,
                DispatchTask.KIND_STORE_DIRECTORY_BATCH));
    }

    /**
     * Merges one page into the batch, then either requests the next page or applies the finished
     * batch; any failure, including a missing users array, releases the gate and drops the batch.
     */
    void parseResponse(JSONObject response, DirectoryBatch batch, String token) {
        try {
            JSONArray users = response.optJSONArray("users");
            if (users == null) {
                throw new IllegalArgumentException("Missing users array");
            }

            parsePage(users, batch);
            // The |= keeps hasAgentStatus true once any page carried is_agent, while isAgent takes
            // the value from the latest page that sent it.
            batch.hasAgentStatus |= response.has("is_agent");
            if (response.has("is_agent")) {
                batch.isAgent = response.optBoolean("is_agent", false);
            }
            if (response.has("viewer_is_creator")) {
                batch.viewerIsCreator = response.optBoolean("viewer_is_creator", false);
                batch.hasViewerRole = true;
            }
            addIds(response.optJSONArray("blocked_user_ids"), batch.blockedIds);
            addIds(response.optJSONArray("online_user_ids"), batch.onlineIds);

            JSONObject payment = response.optJSONObject("payment");
            if (payment != null) {
                batch.payment = payment;
            }

            // The in-flight flag stays set while further pages are fetched.
            boolean hasMore = response.optBoolean("has_more", false);
            String nextCursor = response.optString("next_cursor", "").trim();
            // A page with has_more true but a blank cursor is treated as the last page.
            if (hasMore && !nextCursor.isEmpty()) {
                requestPage(token, nextCursor, batch);
                return;
            }

            // The gate is cleared only after the batch is applied, so a new fetch cannot start
            // while it is being applied.
            applyBatchOnPipelineThread(batch);
            requestInFlight.set(false);
        } catch (Exception e) {
            requestInFlight.set(false);
        }
    }

    /**
     * Skips entries that are not objects and ids that are not positive; active and online ids are
     * also collected into the batch.
     */
    private void parsePage(JSONArray users, DirectoryBatch batch) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject raw = users.optJSONObject(i);
            if (raw == null) {
                continue;
            }
            int userId = ParseUtils.toInt(raw.optString("user_id", "0"), 0);
            if (userId <= 0) {
                continue;
            }

            Person person = new Person();
            person.set_id(userId);
            person.set_name(raw.optString("profile_name", "Anonymous"));
            String displayImage = raw.optString("display_image_url", "").trim();
            // A non-blank display_image_url is used; otherwise the value falls back to
            // profile_image_url, or "" when that is absent.
            if (displayImage.isEmpty()) {
                displayImage = raw.optString("profile_image_url", "");
            }
            person.set_pic(displayImage);
            person.set_avatar_source(raw.optString("avatar_source", "none"));
            // Without discover_position the index within this page is used, so the default
            // restarts at 0 on every page.
            person.set_discover_position(raw.optInt("discover_position", i));
            person.set_gender(raw.optString("gender", ""));
            person.set_gender_verified(raw.optBoolean("gender_verified", false));
            person.set_creator(raw.optBoolean("is_creator", false));
            person.set_rating(raw.optString("rating", "0"));
            person.set_status(raw.optString("status", "Love is life"));
            person.set_city(raw.optString("city", ""));
            person.set_country(raw.optString("country", "India"));
            person.set_availability(flag(raw.optBoolean("is_available", true)));
            person.set_video_enabled(flag(raw.optBoolean("video_enabled", false)));
            person.set_face_swap_enabled(flag(raw.optBoolean("face_swap_enabled", false)));
            person.set_vip(raw.optString("vip", "0"));
            person.set_callrate(raw.optString("call_rate", "3.50"));
            person.set_Score("0");
            person.setSearch_per("1");
            person.set_onlineuser(flag(raw.optBoolean("online", false)));

            // A person counts as active only when last_active_at exists, is not JSON null and is
            // not empty.
            boolean active = !raw.isNull("last_active_at") && !raw.optString("last_active_at", "").isEmpty();
            person.set_active(flag(active));
            if (active) {
                batch.activeIds.add(String.valueOf(userId));
            }
            if (raw.optBoolean("online", false)) {
                batch.onlineIds.add(String.valueOf(userId));
            }

            batch.people.add(person);
        }
    }

    /**
     * Replaces the in-memory lists even when the batch is empty, then syncs the database, writes
     * the preferences and advances the progress counter.
     */
    private void applyBatchOnPipelineThread(DirectoryBatch batch) {
        person_list.clear();
        person_list.addAll(batch.people);
        block_list.clear();
        block_list.addAll(batch.blockedIds);
        active_list.clear();
        active_list.addAll(batch.activeIds);
        online_list.clear();
        online_list.addAll(batch.onlineIds);

        DatabaseHandler handler = DatabaseHandler.getInstance(appContext);
        try {
            // A failed database sync is swallowed, and the preferences below are still written.
            handler.syncRecommendationPersons(person_list, block_list, online_list, active_list);
        } catch (Exception ignored) {
        }

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        prefs.putString("BLOCKER", joinIds(block_list));
        prefs.putString("ACTIVE_U", joinIds(active_list));
        prefs.putString("ONLINE_U", joinIds(online_list));

        // UPI_STRING keeps the full comma list, and UPI gets one entry picked at random, or ""
        // when there is none.
        String upiValue = batch.payment != null ? batch.payment.optString("upi", "") : "";
        prefs.putString("UPI_STRING", upiValue);
        prefs.putString("UPI", pickRandomFromCsv(upiValue, ""));
        // The value is "0" only when a payment object exists and sets play_billing_only to false;
        // a missing object or key gives "1" before normalization.
        String playBillingOnly = PaymentMode.normalizePlayBillingOnly(
                batch.payment != null && !batch.payment.optBoolean("play_billing_only", true) ? "0" : "1");
        prefs.putString("PLAY_BILLING_ONLY", playBillingOnly);

        // The agent and creator preferences are written only when some page reported them;
        // otherwise the stored values stay unchanged.
        if (batch.hasAgentStatus) {
            prefs.putBoolean("IS_AGENT", batch.isAgent);
            prefs.putBoolean("AGENT_ACCESS_KNOWN", true);
        }
        if (batch.hasViewerRole) {
            prefs.putBoolean("MY_IS_CREATOR", batch.viewerIsCreator);
        }
        commitPrefsOffMain(prefs, "main_sync");

        SharedPreferences progressPrefs = appContext.getSharedPreferences("PROGRESS", Context.MODE_PRIVATE);
        // With the default "5" the counter becomes "6", and "1" becomes "2"; nothing changes for
        // an empty batch, and a non-numeric value stays as it is because parseInt throws.
        String progress = progressPrefs.getString("PROGRESSFIRST", "5");
        int size = person_list.size();
        try {
            int value = Integer.parseInt(progress);
            if (size > 0) {
                SharedPreferences.Editor progressEditor = progressPrefs.edit();
                if ("1".equals(progress)) {
                    progressEditor.putString("PROGRESSFIRST", "2");
                } else {
                    progressEditor.putString("PROGRESSFIRST", String.valueOf(value + 1));
                }
                commitPrefsOffMain(progressEditor, "progress_sync");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Commits synchronously on the calling thread and swallows any throwable, so a failed write
     * goes unnoticed.
     */
    private static void commitPrefsOffMain(SharedPreferences.Editor editor, String syncedKey) {
        if (editor == null) return;
        try {
            editor.commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Appends trimmed, non-empty ids that target does not already contain; a null array or null
     * target does nothing.
     */
    private static void addIds(JSONArray values, List<String> target) {
        if (values == null || target == null) {
            return;
        }
        for (int i = 0; i < values.length(); i++) {
            String id = values.optString(i, "").trim();
            if (!id.isEmpty() && !target.contains(id)) {
                target.add(id);
            }
        }
    }

    /**
     * Joins trimmed ids with '-' and skips null and blank ones, so ["12", " 34 ", ""] gives
     * "12-34".
     */
    private static String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String id : ids) {
            if (id == null || id.trim().isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('-');
            }
            out.append(id.trim());
        }
        return out.toString();
    }

    private static void fillListFromHyphenCsv(String value, List<String> target) {
        if (value == null || value.isEmpty() || target == null) {
            return;
        }
        String[] parts = value.split("-");
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                target.add(trimmed);
            }
        }
    }

    /**
     * Splits on commas, drops blank parts and returns the first entry after a shuffle: "a, ,b"
     * yields "a" or "b", while "" or ", ," yields the fallback.
     */
    private static String pickRandomFromCsv(String csv, String fallback) {
        if (csv == null || csv.isEmpty()) {
            return fallback;
        }
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        for (String part : csv.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                parts.add(trimmed);
            }
        }
        if (parts.isEmpty()) {
            return fallback;
        }
        Collections.shuffle(parts);
        return parts.get(0);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Clears the gate whatever the error was, so the next downloadpersons call can start a fresh
     * fetch.
     */
    void resetRequestFlag(VolleyError error) {
        requestInFlight.set(false);
    }

    /**
     * Collects every page of one fetch; the has* flags record whether a field was sent at all, so
     * an absent field can be told apart from false.
     */
    public static final class DirectoryBatch {
        final List<Person> people = new ArrayList<>();
        final List<String> blockedIds = new ArrayList<>();
        final List<String> activeIds = new ArrayList<>();
        final List<String> onlineIds = new ArrayList<>();
        JSONObject payment;
        boolean hasAgentStatus;
        boolean isAgent;
        boolean hasViewerRole;
        boolean viewerIsCreator;
    }
}
