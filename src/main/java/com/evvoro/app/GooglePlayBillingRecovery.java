/*
 * Finishes Google Play in-app point purchases that are owned but not yet consumed. A Session
 * connects a BillingClient and queries owned one-time purchases. Each purchased one is consumed at
 * once if it is already marked credited; otherwise it goes to verification and is consumed after a
 * success status. Static helpers keep two kinds of state: a process-wide set of purchase keys now
 * in progress, so two sessions do not work on one purchase at once, and a per-purchase credited
 * flag in SharedPreferences that outlives the process. Inside a Session, pendingWork counts
 * purchases in flight and queryFinished marks the end of the query; the connection is closed once
 * both show nothing is left.
 */
package com.evvoro.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class GooglePlayBillingRecovery {

    /**
     * Product ids of the point packs; each has an entry in PRODUCT_AMOUNTS, so 200_points maps to
     * 200.
     */
    static final String[] PRODUCT_IDS = {"50_points", "100_points", "200_points", "500_points", "1000_points", "2000_points", "5000_points"};

    static final String VERIFY_URL = "";

    /**
     * SharedPreferences file with one boolean per purchase, stored under credited_ followed by the
     * purchase key.
     */
    static final String PROCESSED_PURCHASES_PREFS = "ProcessedPurchases";

    private static final String TAG = "GPBillingRecovery";

    private static final long FOREGROUND_RECOVERY_INTERVAL_MS = 300000L;

    private static final int VERIFY_MAX_RETRIES = 3;

    /**
     * Retries allowed per purchase key in one session, counted after the first verify attempt;
     * retryVerifyLater applies it.
     */
    private static final int MAX_SESSION_VERIFY_RETRIES = 3;

    private static final int VERIFY_TIMEOUT_MS = 20000;

    private static final int RECOVERY_RETRY_DELAY_MS = 5000;

    /**
     * Shared flag handed out by getRecoveryRunning(); Session.close() resets it to false.
     */
    private static final AtomicBoolean recoveryRunning = new AtomicBoolean(false);

    /**
     * Purchase keys currently in progress across all sessions; both the add and the remove
     * synchronize on the set itself.
     */
    private static final Set<String> appVerificationKeys = new HashSet<>();

    private static volatile long lastForegroundRecoveryMs = 0L;

    private GooglePlayBillingRecovery() {
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    public static AtomicBoolean getRecoveryRunning() {
        return recoveryRunning;
    }

    /**
     * Handler on the main looper; delayed verification retries are posted here, so they run on the
     * main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final Map<String, String> PRODUCT_AMOUNTS = createProductAmountMap();

    /**
     * Maps a product id to its point count as a decimal string; productAmount() turns a missing id
     * into an empty string.
     */
    private static Map<String, String> createProductAmountMap() {
        HashMap<String, String> reference = new java.util.HashMap<>();
        reference.put("50_points", "50");
        reference.put("100_points", "100");
        reference.put("200_points", "200");
        reference.put("500_points", "500");
        reference.put("1000_points", "1000");
        reference.put("2000_points", "2000");
        reference.put("5000_points", "5000");
        return reference;
    }

    /**
     * Releases a key taken by tryStartAppVerification so a later session can handle that purchase
     * again; removing a key that is not held does nothing.
     */
    public static void finishAppVerification(String purchaseKey) {
        synchronized (appVerificationKeys) {
            appVerificationKeys.remove(purchaseKey);
        }
    }

    /**
     * Returns the first product id, or an empty string for a null purchase, an empty product list
     * or a null id.
     */
    public static String firstProductId(Purchase purchase) {
        if (purchase != null) {
            if (!purchase.getProducts().isEmpty()) {
                return safeString(purchase.getProducts().get(0));
            }
        }
        return "";
    }

    private static String getAppToken(Context context) {
        try {
            return safeString(PreferenceManager.getDefaultSharedPreferences(context).getString("TOKEN_1", "")).trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * A purchase with no usable key always reads as not credited. The flag lives in app-private
     * preferences, so it survives restarts and lets a later session consume without verifying
     * again.
     */
    public static boolean isPurchaseCredited(Context context, Purchase purchase) {
        String purchaseKey = purchaseKey(purchase);
        if (purchaseKey.isEmpty()) return false;
        return context.getApplicationContext()
                .getSharedPreferences(PROCESSED_PURCHASES_PREFS, Context.MODE_PRIVATE)
                .getBoolean("credited_" + purchaseKey, false);
    }

    private static void startSession(Context context, String reason) {
        Session session = new Session(context, reason);
        session.start();
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so an
     * isPurchaseCredited call right after already sees true.
     */
    public static void markPurchaseCredited(Context context, Purchase purchase) {
        String purchaseKey = purchaseKey(purchase);
        if (purchaseKey.isEmpty()) return;
        context.getApplicationContext()
                .getSharedPreferences(PROCESSED_PURCHASES_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("credited_" + purchaseKey, true)
                .apply();
    }

    // Lower-case hex SHA-256 of the package-prefixed numeric user id.
    public static String obfuscatedAccountIdForUser(String userId) {
        String safeUserId = safeString(userId).trim();
        // Only a non-empty run of ASCII digits is accepted after trimming: " 42 " becomes 42 and
        // is hashed, while "4a" or an empty id gives an empty string.
        if (safeUserId.isEmpty() || !safeUserId.matches("\\d+")) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // For id 42 the hashed input is "com.evvoro.app:42" in UTF-8.
            byte[] hash = digest.digest(("com.evvoro.app:" + safeUserId).getBytes(StandardCharsets.UTF_8));
            char[] chars = new char[hash.length * 2];
            char[] hex = "0123456789abcdef".toCharArray();
            int charIndex = 0;
            // Each byte becomes two hex digits, high nibble first, so the byte 0xA3 gives "a3";
            // SHA-256 yields 32 bytes, so the result is 64 characters.
            for (byte aHash : hash) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -93 becomes 163 before
                // the shift and indexes the table correctly.
                int valueX = aHash & 0xFF;
                chars[charIndex++] = hex[valueX >>> 4];
                chars[charIndex++] = hex[valueX & 0x0F];
            }
            return new String(chars);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Same validation as the account id, but the trimmed digits are returned unhashed: " 42 "
     * gives "42".
     */
    public static String obfuscatedProfileIdForUser(String userId) {
        String safeUserId = safeString(userId).trim();
        if (safeUserId.isEmpty() || !safeUserId.matches("\\d+")) {
            return "";
        }
        return safeUserId;
    }

    public static String productAmount(String productId) {
        String amount = PRODUCT_AMOUNTS.get(productId);
        return amount == null ? "" : amount;
    }

    // Purchase token, falling back to the order id.
    public static String purchaseKey(Purchase purchase) {
        // A null purchase, or one with neither token nor order id, gives an empty string, which
        // the callers here treat as nothing to do.
        if (purchase == null) return "";
        String token = safeString(purchase.getPurchaseToken());
        if (!token.isEmpty()) return token;
        return safeString(purchase.getOrderId());
    }

    public static void recoverIfDue(Context context, String reason) {
        if (!KarmaEnvironment.isGooglePlayBillingEnabled()) {
            return;
        }
    }

    public static void recoverNow(Context context, String reason) {
        if (!KarmaEnvironment.isGooglePlayBillingEnabled()) {
            return;
        }
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Claims the key: Set.add returns false when the key is already held, so a second session
     * seeing the same purchase backs off until finishAppVerification releases it. An empty key is
     * always refused.
     */
    public static boolean tryStartAppVerification(String purchaseKey) {
        if (purchaseKey.isEmpty()) return false;
        synchronized (appVerificationKeys) {
            return appVerificationKeys.add(purchaseKey);
        }
    }

    /**
     * One billing connection that queries owned in-app purchases, verifies the uncredited ones
     * and consumes them, closing once all pending work is done.
     */
    public static final class Session {

        private final Context appContext;
        private final String reason;
        /**
         * Retries already scheduled per purchase key in this session; counts start at zero in each
         * new session, so a purchase gets a fresh budget every time.
         */
        private final Map<String, Integer> retryCounts = new HashMap<>();
        private BillingClient billingClient;
        /**
         * Purchases claimed and not yet finished; raised once in processPurchase and lowered once
         * in finishActivePurchase, never below zero.
         */
        private int pendingWork = 0;
        /**
         * Set once the query result, or its failure, has been handled; until then the session
         * stays open even with pendingWork at zero, since more purchases may still arrive.
         */
        private boolean queryFinished = false;
        /**
         * Lets close() run its body only once, and stops retries from being scheduled after the
         * session has ended.
         */
        private boolean closed = false;

        public Session(Context appContext, String reason) {
            this.appContext = appContext;
            this.reason = reason;
        }

        // Entry points used by the billing and handler callbacks.
        public static void retryVerify(Session session, Purchase purchase, String purchaseKey) {
            session.runRetryVerifyLater(purchase, purchaseKey);
        }

        public static void consumeFinished(Session session, String purchaseKey, BillingResult consumeResult, String purchaseToken) {
            session.runConsumePurchase(purchaseKey, consumeResult, purchaseToken);
        }

        public static void queryPurchasesFinished(Session session, BillingResult result, List purchases) {
            session.runQueryPurchasesCallback(result, purchases);
        }

        public static void purchasesUpdated(Session session, BillingResult result, List purchases) {
            session.runStartCallback(result, purchases);
        }

        public static void setupFailed(Session session) {
            String reason = session.reason;
        }

        public static void closeSession(Session session) {
            session.close();
        }

        public static void startQueryPurchases(Session session) {
            session.queryPurchases();
        }

        private JsonObjectRequest buildVerifyRequest(Purchase purchase, String purchaseKey) {
            KarmaEnvironment.isGooglePlayBillingEnabled();
            return null;
        }

        /**
         * The closed flag makes repeat calls do nothing. Errors from endConnection are swallowed,
         * so the client reference is still cleared and recoveryRunning still reset.
         */
        private void close() {
            if (closed) return;
            closed = true;
            try {
                if (billingClient != null) {
                    billingClient.endConnection();
                }
            } catch (Throwable ignored) {
            }
            billingClient = null;
            recoveryRunning.set(false);
        }

        /**
         * Consuming tells Play the item is used up so it can be bought again. Each failure path
         * here releases the key through finishActivePurchase, so pendingWork does not stay raised.
         */
        private void consumePurchase(Purchase purchase, String purchaseKey) {
            try {
                if (billingClient == null || !billingClient.isReady()) {
                    finishActivePurchase(purchaseKey, "consume_client_not_ready");
                    return;
                }
                String purchaseToken = purchase.getPurchaseToken();

                // A null token is turned into an exception so it lands in the catch below and ends
                // as consume_exception.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                // The listener is given this session and the purchase key, the two values
                // consumeFinished takes.
                billingClient.consumeAsync(consumeParams, new MultiTargetListener(5, this, purchaseKey));
            } catch (Throwable ignored) {
                finishActivePurchase(purchaseKey, "consume_exception");
            }
        }

        /**
         * Ends one purchase's work: releases its key process-wide, lowers pendingWork by one,
         * floored at zero so a double finish cannot go negative, then closes the session if the
         * query is done and nothing is pending.
         */
        private void finishActivePurchase(String purchaseKey, String failReason) {
            finishAppVerification(purchaseKey);
            pendingWork = Math.max(0, pendingWork - 1);
            maybeClose();
        }

        /**
         * Only a status of exactly "success" counts; a missing status reads as empty and is
         * retried like any other value.
         */
        private void handleVerifyResponse(Purchase purchase, String purchaseKey, JSONObject response) {
            try {
                String status = response.optString("status", "");
                if ("success".equals(status)) {
                    // The credited flag is written before consuming, so if the consume fails or
                    // the app dies first, the next session finds the purchase credited and
                    // consumes it without verifying again.
                    markPurchaseCredited(appContext, purchase);
                    consumePurchase(purchase, purchaseKey);
                    return;
                }
                retryVerifyLater(purchase, purchaseKey, "verify_failed_status");
            } catch (Throwable ignored) {
                retryVerifyLater(purchase, purchaseKey, "verify_response_exception");
            }
        }

        /**
         * Network errors share the retry budget with bad statuses, since both go through
         * retryVerifyLater with the same per-key count.
         */
        private void handleVerifyError(Purchase purchase, String purchaseKey, VolleyError error) {
            retryVerifyLater(purchase, purchaseKey, "verify_network_error");
        }

        private void runConsumePurchase(String purchaseKey, BillingResult consumeResult, String purchaseToken) {
            int responseCode = consumeResult.getResponseCode();
            // Every consume outcome, success or error code, releases the key; the credited flag
            // remains, so a purchase left unconsumed is consumed directly by a later session.
            finishActivePurchase(purchaseKey, "consume_finished");
        }

        private void runQueryPurchasesCallback(BillingResult result, List<Purchase> purchases) {
            // Response code 0 is BillingResponseCode.OK; with any other code nothing is processed,
            // but the query still counts as finished.
            if (result.getResponseCode() == 0) {
                processPurchases(purchases);
            }
            // Set only after processPurchases has raised pendingWork for every purchase, so a
            // purchase that finishes synchronously mid-loop cannot close the session before the
            // rest are claimed.
            queryFinished = true;
            maybeClose();
        }

        private void runRetryVerifyLater(Purchase purchase, String purchaseKey) {
            // A retry that fires after the session closed releases the key instead of using a
            // disconnected client.
            if (closed) {
                finishActivePurchase(purchaseKey, "recovery_closed_before_retry");
                return;
            }
            submitVerifyRequest(purchase, purchaseKey);
        }

        private void runStartCallback(BillingResult setupResult, List<Purchase> purchases) {
            // Purchases passed in through purchasesUpdated are handled like queried ones; a key
            // already in progress is dropped by tryStartAppVerification, and this path never sets
            // queryFinished.
            if (setupResult.getResponseCode() == 0) {
                processPurchases(purchases);
            }
        }

        private void maybeClose() {
            if (queryFinished && pendingWork <= 0) {
                close();
            }
        }

        private void processPurchase(Purchase purchase) {
            String purchaseKey = purchaseKey(purchase);
            if (purchaseKey.isEmpty() || !tryStartAppVerification(purchaseKey)) {
                return;
            }
            // Raised only after the key is claimed, so a skipped or duplicate purchase adds no
            // work that would need a matching finish.
            pendingWork++;
            // Already credited by an earlier verification, so it goes straight to consumption
            // without another verify request.
            if (isPurchaseCredited(appContext, purchase)) {
                consumePurchase(purchase, purchaseKey);
                return;
            }
            submitVerifyRequest(purchase, purchaseKey);
        }

        private void processPurchases(List<Purchase> purchases) {
            if (purchases == null) return;
            for (Purchase purchase : purchases) {
                // State 1 is Purchase.PurchaseState.PURCHASED; pending and unspecified purchases
                // are left alone.
                if (purchase != null && purchase.getPurchaseState() == 1) {
                    processPurchase(purchase);
                }
            }
        }

        private void queryPurchases() {
            try {
                // Only one-time in-app products are queried; subscriptions play no part in this
                // recovery.
                QueryPurchasesParams.Builder queryParams = QueryPurchasesParams.newBuilder().setProductType("inapp");
                billingClient.queryPurchasesAsync(queryParams.build(), new GooglePlayBillingListener(this));
            } catch (Throwable ignored) {
                // Any failure here, including a null client, counts as a finished query, so the
                // session can still close once in-flight work ends.
                queryFinished = true;
                maybeClose();
            }
        }

        private void retryVerifyLater(Purchase purchase, String purchaseKey, String failReason) {
            // Worked count: the first failure sees 0 and schedules retry 1, the next two see 1 and
            // 2 and schedule retries 2 and 3, and the fourth sees 3 and gives up, so a purchase
            // gets at most four verify submissions per session.
            int attempts = retryCounts.getOrDefault(purchaseKey, 0);
            if (attempts >= MAX_SESSION_VERIFY_RETRIES || closed) {
                finishActivePurchase(purchaseKey, failReason);
                return;
            }
            retryCounts.put(purchaseKey, attempts + 1);
            // The retry runs RECOVERY_RETRY_DELAY_MS (5000 ms) later on the main thread and
            // carries this session, the purchase and its key.
            MAIN.postDelayed(new MultiArgRunnable(1, this, purchase, purchaseKey), RECOVERY_RETRY_DELAY_MS);
        }

        private void submitVerifyRequest(Purchase purchase, String purchaseKey) {
            JsonObjectRequest request = buildVerifyRequest(purchase, purchaseKey);
            // When no request can be built, the purchase is released at once, keeping pendingWork
            // balanced.
            if (request == null) {
                finishActivePurchase(purchaseKey, "verify_request_unavailable");
                return;
            }
            // The request joins the app's shared Volley queue; its outcome arrives asynchronously,
            // not within this call.
            MySingleton.getInstance(appContext).addToRequestQueue(request);
        }

        public void start() {
            try {
                // Pending purchases must be enabled for one-time products before the client is
                // built; the update listener is given this session.
                PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
                BillingClient.Builder builder = BillingClient.newBuilder(appContext);
                builder.enablePendingPurchases(params);
                builder.setListener(new GooglePlayBillingListener(this));
                BillingClient client = builder.build();
                // Stored before startConnection so the callbacks below, queryPurchases() and
                // close() all see the same client.
                billingClient = client;
                client.startConnection(new BillingClientStateListener() {

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost connection ends the session without trying to reconnect.
                        close();
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult setupResult) {
                        // Code 0 is OK; only then are purchases queried, and any other code closes
                        // the session without a query.
                        if (setupResult.getResponseCode() == 0) {
                            queryPurchases();
                        } else {
                            setupFailed(Session.this);
                            close();
                        }
                    }
                });
            } catch (Throwable ignored) {
                // Any failure while building or connecting closes the session, which also resets
                // recoveryRunning.
                close();
            }
        }
    }
}
