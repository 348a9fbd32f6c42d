/*
 * Lists up to seven one-time Google Play products, puts each formatted price on a button and
 * starts the Play purchase flow when a priced button is tapped. Once the billing client connects,
 * it asks for owned purchases and product details, and both the purchase listener and the
 * owned-purchase query pass purchased items to verifyPurchase. Purchases already marked as
 * credited are consumed so they can be bought again, and failed verification attempts are retried
 * on a main-thread handler a limited number of times. Two key sets track purchases being verified
 * and purchases the user started here, and back navigation is blocked while either set is
 * non-empty. GooglePlayBillingRecovery is called on open, on most failure paths and on destroy.
 */
package com.evvoro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds billing state for one screen instance, and all of that state is dropped in onDestroy.
 */
public class GPBilling extends AppCompatActivity {
    private static final String TAG = "GPBilling";
    private static final int VERIFY_MAX_RETRIES = 3;
    private static final int VERIFY_TIMEOUT_MS = 20000;
    private static final String VERIFY_REQUEST_TAG = "GPBillingVerify";

    public BillingClient billingClient;
    /**
     * Shared with GooglePlayBillingRecovery. Index i of this array is bound to productButtons[i],
     * so the order here decides which button shows which product, and the array must not hold more
     * than seven ids.
     */
    private static final String[] PRODUCT_IDS = GooglePlayBillingRecovery.PRODUCT_IDS;

    ProgressBar progressBar;
    SharedPreferences sharedpreferences;
    TextView itemNametv1, itemNametv2, itemNametv3, itemNametv4, itemNametv5, itemNametv6, itemNametv7;
    Button itempricebutton1, itempricebutton2, itempricebutton3, itempricebutton4, itempricebutton5, itempricebutton6, itempricebutton7;
    String apptoken;

    Toolbar toolbargpbilling;

    /**
     * Set once, in openPaymentResult. After it is set, openPaymentResult does nothing and
     * user-started verifications return early, so a second result screen cannot be opened.
     */
    private boolean hasOpenedPaymentResult = false;

    // Set first in onDestroy, before the billing client is torn down.
    // Callbacks check it before touching billing state, since Play Billing
    // callbacks may still arrive after the user leaves the screen.
    volatile boolean billingActivityDestroyed = false;


    /**
     * Keys of purchases with a verification in flight. verifyPurchase returns early for a key
     * already in this set, so the same purchase is never sent twice at once.
     */
    private final Set<String> verifyingPurchaseKeys = new HashSet<>();
    /**
     * Keys of purchases verified with the loader shown, meaning flows the user started on this
     * screen. Keys leave this set when the purchase is found credited, when no request can be
     * built, or when retries run out.
     */
    private final Set<String> purchaseKeysAwaitingResult = new HashSet<>();
    /**
     * Counts the delayed retries already scheduled for each purchase key. An entry is removed when
     * retries run out, so a later attempt starts again from zero.
     */
    private final java.util.Map<String, Integer> recoveryRetryCounts = new java.util.HashMap<>();
    /**
     * Runs delayed retries on the UI thread. onDestroy clears everything posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final int MAX_RECOVERY_RETRIES = 3;
    /**
     * With MAX_RECOVERY_RETRIES at 3, one purchase waits at most three times 3000 ms (9 s) in
     * delays before recovery is handed to GooglePlayBillingRecovery.
     */
    private static final int RECOVERY_RETRY_DELAY_MS = 3000;

    private Button[] productButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to every view
        // inflated after it.
        setTheme(R.style.AddPointsTheme);
        super.onCreate(savedInstanceState);

        // When billing is disabled, the screen leaves before any view or client is created.
        // billingClient then stays null, so onResume and onDestroy skip their client work.
        if (!KarmaEnvironment.isGooglePlayBillingEnabled()) {
            SafeToast.makeText(this, R.string.karma_legacy_payment_item_unavailable, Toast.LENGTH_SHORT).show();
            MyApplication.openHome(this);
            return;
        }

        setContentView(R.layout.activity_gpbilling);

        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        View mainView = findViewById(R.id.main);

        // Pad the root view by the system bar insets so the toolbar clears the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new GenericCallback(23));

        progressBar = findViewById(R.id.progressBarGoogle);
        toolbargpbilling = findViewById(R.id.gpbillingtoolbar);
        setSupportActionBar(toolbargpbilling);
        toolbargpbilling.setNavigationOnClickListener(new ItemClickListener(this, 10));

        sharedpreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        itemNametv1 = findViewById(R.id.itemname2);
        itempricebutton1 = findViewById(R.id.itemprice2);
        itemNametv2 = findViewById(R.id.itemname3);
        itempricebutton2 = findViewById(R.id.itemprice3);
        itemNametv3 = findViewById(R.id.itemname4);
        itempricebutton3 = findViewById(R.id.itemprice4);
        itemNametv4 = findViewById(R.id.itemname5);
        itempricebutton4 = findViewById(R.id.itemprice5);
        itemNametv5 = findViewById(R.id.itemname6);
        itempricebutton5 = findViewById(R.id.itemprice6);
        itemNametv6 = findViewById(R.id.itemname7);
        itempricebutton6 = findViewById(R.id.itemprice7);
        itemNametv7 = findViewById(R.id.itemname8);
        itempricebutton7 = findViewById(R.id.itemprice8);

        // The order of this array must match PRODUCT_IDS, because bindProductButtons pairs them by
        // index.
        productButtons = new Button[]{
                itempricebutton1,
                itempricebutton2,
                itempricebutton3,
                itempricebutton4,
                itempricebutton5,
                itempricebutton6,
                itempricebutton7
        };
        // The buttons stay dimmed and disabled until product details arrive and each one is bound
        // one by one.
        setProductButtonsEnabled(false);

        apptoken = sharedpreferences.getString("TOKEN_1", "");

        // Runs a recovery pass right away, before this screen's own client has connected.
        GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "gpbilling_open");

        // Pending one-time purchases are allowed. Such purchases are not in the purchased state,
        // so the state checks in this class skip them until Play reports them as purchased.
        PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.enablePendingPurchases(pendingParams);
        // The same listener class receives purchase updates here and is also passed as the
        // callback for the purchases query and the product-details query.
        billingClientBuilder.setListener(new GPBillingPurchaseListener(this));
        billingClient = billingClientBuilder.build();

        connectToGooglePlayBilling();

        // System back goes through navigateBackFromBilling, so leaving the screen is refused while
        // a verification is still tracked.
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBackFromBilling();
            }
        });
    }

    /**
     * Pads the view by the system-bar insets and returns the insets unchanged, so they are not
     * consumed and child views can still read them.
     */
    static WindowInsetsCompat bridgeApplyInsets(View v, WindowInsetsCompat insets) {
        Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(sys.left, sys.top, sys.right, sys.bottom);
        return insets;
    }

    /**
     * Keeps the user on this screen while any purchase is being verified or is waiting for its
     * result. This way a user-started flow cannot lose its result screen.
     */
    void navigateBackFromBilling() {
        if (!verifyingPurchaseKeys.isEmpty() || !purchaseKeysAwaitingResult.isEmpty()) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrFallback(this, KarmaAccount.class);
    }
    /**
     * Connects the client once. When setup finishes with OK, the screen loads owned purchases and
     * product details; any other result leaves the buttons disabled.
     */
    void connectToGooglePlayBilling() {
        // Skips when isReady() already reports true, so a second connection is not started.
        if (billingActivityDestroyed || billingClient == null || billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingActivityDestroyed) return;
                // Response code 0 is OK. The purchases query comes first so that owned purchases
                // start verifying while prices are still loading.
                if (billingResult.getResponseCode() == 0) {
                    QueryPurchaseKarma();
                    getProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (billingActivityDestroyed) return;
                // The reconnect is posted to the UI thread.
                runOnUiThread(new DispatchRunnable(new GPBillingReconnect(GPBilling.this), 5));
            }
        });
    }

    // Consumes a purchase so the same product can be bought again.
    // onDone runs on the UI thread whether or not consuming worked.
    private void consumePurchase(Purchase purchase, Runnable onDone) {
        // When the client cannot consume right now, the purchase is left to a recovery pass.
        // onDone still runs, so callers waiting on it never hang.
        if (billingActivityDestroyed || billingClient == null || !billingClient.isReady()) {
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "consume_client_not_ready");
            if (onDone != null) runOnUiThread(onDone);
            return;
        }
        String token = purchase.getPurchaseToken();
        // A null token throws before the try block, so this exception reaches the caller and
        // onDone is not run.
        if (token == null) throw new IllegalArgumentException("Purchase token must be set");
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        // If consumeAsync throws, the catch falls back to recovery and still runs onDone, the same
        // way the not-ready path does.
        try {
            billingClient.consumeAsync(params, new MultiTargetListener(0, this, onDone));
        } catch (Throwable ignored) {
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "consume_exception");
            if (onDone != null) {
                runOnUiThread(onDone);
            }
        }
    }

    /**
     * Receives the consume result. Any non-OK code starts a recovery pass tagged with that code,
     * for example consume_failed_6. onDone is then posted to the UI thread whether or not the
     * consume worked.
     */
    static void bridgeConsumeResult(GPBilling billing, Runnable onDone, BillingResult result, String outToken) {
        if (result.getResponseCode() != 0) {
            GooglePlayBillingRecovery.recoverNow(billing.getApplicationContext(), "consume_failed_" + result.getResponseCode());
        }
        if (onDone != null) {
            billing.runOnUiThread(onDone);
        }
    }

    /**
     * Disabled buttons are drawn at 0.45 alpha. The null check covers calls made before onCreate
     * has built the array.
     */
    private void setProductButtonsEnabled(boolean enabled) {
        if (productButtons == null) return;
        for (View button : productButtons) {
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1.0f : 0.45f);
        }
    }

    /**
     * Checks the destroyed flag as well as the activity's own lifecycle, because callbacks may
     * arrive between finish() and onDestroy.
     */
    private boolean isBillingUiAlive() {
        return !billingActivityDestroyed && !isFinishing() && !isDestroyed();
    }

    void hideProgressIfAlive() {
        if (isBillingUiAlive() && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * These helpers pass straight to GooglePlayBillingRecovery, using the application context
     * where one is needed. Callers call isEmpty on purchaseKey's result, so that result must not
     * be null.
     */
    private String getFirstProductId(Purchase purchase) {
        return GooglePlayBillingRecovery.firstProductId(purchase);
    }

    private String getPurchaseKey(Purchase purchase) {
        return GooglePlayBillingRecovery.purchaseKey(purchase);
    }

    private boolean isPurchaseCredited(Purchase purchase) {
        return GooglePlayBillingRecovery.isPurchaseCredited(getApplicationContext(), purchase);
    }

    private void markPurchaseCredited(Purchase purchase) {
        GooglePlayBillingRecovery.markPurchaseCredited(getApplicationContext(), purchase);
    }

    private static String safeString(String value) {
        return GooglePlayBillingRecovery.safeString(value);
    }

    /**
     * Schedules a delayed retry for one purchase, or gives up. For example, counts 0, 1 and 2 each
     * post a retry and raise the count to 1, 2 and 3. On the next call the count is 3, so the
     * purchase is dropped from tracking and handed to recovery.
     */
    private void schedulePurchaseRecovery(Purchase purchase, boolean showError, String reason) {
        String purchaseKey = getPurchaseKey(purchase);
        // A purchase without a key cannot be counted, so no retry is scheduled. Only the loader is
        // cleaned up.
        if (purchaseKey.isEmpty()) {
            if (showError) {
                hideProgressIfAlive();
            }
            return;
        }

        int attempts = recoveryRetryCounts.getOrDefault(purchaseKey, 0);
        if (attempts >= MAX_RECOVERY_RETRIES) {
            // Dropping the key from every set makes back navigation possible again, and any later
            // verifyPurchase call for this purchase starts fresh.
            verifyingPurchaseKeys.remove(purchaseKey);
            purchaseKeysAwaitingResult.remove(purchaseKey);
            recoveryRetryCounts.remove(purchaseKey);
            if (showError) {
                hideProgressIfAlive();
            }
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "gpbilling_recovery_exhausted_" + reason);
            // After retries run out, the user is only told that the payment is still pending and
            // the wallet will update later. No error result screen is opened.
            if (showError && isBillingUiAlive()) {
                SafeToast.makeText(this, R.string.karma_legacy_payment_is_pending_verification_wallet_will_update_after_confirmation, Toast.LENGTH_LONG).show();
            }
            return;
        }

        recoveryRetryCounts.put(purchaseKey, attempts + 1);
        if (showError && isBillingUiAlive()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The runnable holds this activity. onDestroy removes it from the handler, so it cannot
        // run after teardown.
        mainHandler.postDelayed(new BillingPurchaseRunnable(this, purchase, showError), RECOVERY_RETRY_DELAY_MS);
    }

    /**
     * Runs a retry after its delay. When the client is not ready, the purchase is not queued
     * again. A reconnect is started instead, and its setup callback queries owned purchases, which
     * reaches the purchase through onPurchasesQueried.
     */
    void retryVerify(Purchase purchase, boolean showLoader) {
        if (billingActivityDestroyed) {
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "gpbilling_retry_activity_destroyed");
            return;
        }
        if (billingClient == null || !billingClient.isReady()) {
            connectToGooglePlayBilling();
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "gpbilling_retry_client_not_ready");
            return;
        }
        verifyPurchase(purchase, showLoader);
    }

    /**
     * Queries owned in-app purchases. Each purchased item in the result goes through
     * onPurchasesQueried to verifyPurchase without the loader.
     */
    private void QueryPurchaseKarma() {
        if (billingActivityDestroyed || billingClient == null || !billingClient.isReady()) {
            GooglePlayBillingRecovery.recoverIfDue(getApplicationContext(), "query_client_not_ready");
            return;
        }
        // "inapp" is the Play Billing product type for one-time products.
        QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder().setProductType("inapp");
        billingClient.queryPurchasesAsync(
                params.build(),
                new GPBillingPurchaseListener(this));
    }

    /**
     * Called only after setup succeeds, so the client's readiness is not checked again here. The
     * results arrive in onProductDetailsResult.
     */
    private void getProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : PRODUCT_IDS) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new GPBillingPurchaseListener(this));
    }

    /**
     * Handles purchases delivered by Play after a flow on this screen. Any error other than a user
     * cancel starts a recovery pass tagged with the code, for example purchase_update_7.
     */
    void onPurchaseUpdated(BillingResult billingResult, java.util.List<Purchase> purchases) {
        if (billingActivityDestroyed) return;
        // Only purchases whose state is 1 (purchased) are verified, with the loader on because the
        // user started this flow.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == 1) {
                    verifyPurchase(purchase, true);
                }
            }
        } else {
            hideProgressIfAlive();
            // Response code 1 is a user cancel, no recovery needed.
            if (billingResult.getResponseCode() != 1) {
                GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "purchase_update_" + billingResult.getResponseCode());
            }
        }
    }

    /**
     * Owned purchases found by a query are verified in the background without the loader.
     * verifyPurchase checks the destroyed flag itself.
     */
    void onPurchasesQueried(BillingResult billingResult, java.util.List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == 1) {
                    verifyPurchase(purchase, false);
                }
            }
        }
    }

    /**
     * Builds the id-to-details map on the callback's thread, then posts the button binding, or the
     * failure handling, to the UI thread.
     */
    void onProductDetailsResult(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingActivityDestroyed) return;
        if (billingResult.getResponseCode() == 0) {
            Map<String, ProductDetails> detailsById = productDetailsByProductId(productDetailsList);
            runOnUiThread(new DispatchRunnable2(26, this, detailsById));
        } else {
            runOnUiThread(new GPBillingTask(this, 2));
        }
    }

    /**
     * Returns an empty map for a null list, so callers can look ids up without a null check.
     */
    private Map<String, ProductDetails> productDetailsByProductId(List<ProductDetails> productDetailsList) {
        Map<String, ProductDetails> detailsById = new HashMap<>();
        if (productDetailsList == null) {
            return detailsById;
        }
        for (ProductDetails productDetails : productDetailsList) {
            // Entries without a product id are dropped. If ids repeat, the last one wins.
            if (productDetails != null && productDetails.getProductId() != null) {
                detailsById.put(productDetails.getProductId(), productDetails);
            }
        }
        return detailsById;
    }

    /**
     * On a failed details query every button stays disabled and a short toast says the prices
     * could not be loaded.
     */
    void onProductDetailsFailed() {
        if (!isBillingUiAlive()) return;
        setProductButtonsEnabled(false);
        SafeToast.makeText(this, R.string.karma_legacy_unable_to_load_google_prices, Toast.LENGTH_SHORT).show();
    }

    void onProductDetailsLoaded(Map<String, ProductDetails> detailsById) {
        if (!isBillingUiAlive()) return;
        bindProductButtons(detailsById);
    }

    /**
     * Pairs each product id with the button at the same index. An id with no details gets null and
     * is shown as unavailable.
     */
    private void bindProductButtons(Map<String, ProductDetails> detailsById) {
        for (int index = 0; index < PRODUCT_IDS.length; index++) {
            bindProductButton(
                    productButtons[index],
                    detailsById.get(PRODUCT_IDS[index]));
        }
    }

    /**
     * A product without a one-time offer cannot be bought, so its button is disabled, shows "--"
     * and loses any earlier click listener.
     */
    private void bindProductButton(Button button, ProductDetails productDetails) {
        if (productDetails == null || productDetails.getOneTimePurchaseOfferDetails() == null) {
            button.setEnabled(false);
            button.setAlpha(0.45f);
            button.setText("--");
            button.setOnClickListener(null);
            return;
        }

        ProductDetails cachedProductDetails = productDetails;
        button.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
        button.setEnabled(true);
        button.setAlpha(1f);

        // The flow parameters are built once when the button is bound and are held by its click
        // listener. A tap reuses the product details fetched at bind time.
        BillingFlowParams.ProductDetailsParams productDetailsParamsList =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(cachedProductDetails).build();
        button.setOnClickListener(new RowClickListener(8, this, productDetailsParamsList));
    }

    /**
     * Launches the Play purchase flow for one product. When the client is not ready, it shows a
     * toast and reconnects instead of starting the flow.
     */
    void onProductButtonClicked(BillingFlowParams.ProductDetailsParams productDetailsParamsList, View view) {
        if (billingActivityDestroyed || billingClient == null || !billingClient.isReady()) {
            SafeToast.makeText(this, R.string.karma_legacy_google_play_billing_is_not_ready, Toast.LENGTH_SHORT).show();
            connectToGooglePlayBilling();
            return;
        }
        // The account and profile identifiers passed to the purchase flow are derived from the
        // stored user id. A missing preferences object gives an empty user id.
        String userId = sharedpreferences == null ? "" : sharedpreferences.getString("USER_ID", "");
        String accountIdentifier = GooglePlayBillingRecovery.obfuscatedAccountIdForUser(userId);
        String profileIdentifier = GooglePlayBillingRecovery.obfuscatedProfileIdForUser(userId);
        // No flow is started unless both identifiers are non-empty, so every purchase started here
        // carries identifiers for this user.
        if (accountIdentifier.isEmpty() || profileIdentifier.isEmpty()) {
            SafeToast.makeText(this, R.string.karma_receipt_user_error, Toast.LENGTH_SHORT).show();
            return;
        }
        java.util.List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList2 = Collections.singletonList(productDetailsParamsList);
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList2)
                .setObfuscatedAccountId(accountIdentifier)
                .setObfuscatedProfileId(profileIdentifier)
                .build();
        if (isBillingUiAlive()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // On success the loader stays visible until onPurchaseUpdated reports the result. Any
        // non-OK code hides the loader right away.
        BillingResult result = billingClient.launchBillingFlow(this, flowParams);
        if (result.getResponseCode() != 0) {
            hideProgressIfAlive();
            SafeToast.makeText(this, R.string.karma_legacy_google_play_could_not_open_this_item, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Verifies one purchased item. Credited purchases are consumed, and a purchase already being
     * verified is skipped. Otherwise a verification request is queued, with the key marked as in
     * flight.
     */
    public void verifyPurchase(Purchase purchase, boolean showLoader) {
        // Anything whose state is not 1 (purchased) is ignored, including null.
        if (purchase == null || purchase.getPurchaseState() != 1) {
            return;
        }
        if (billingActivityDestroyed || billingClient == null) {
            GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "verify_activity_unavailable");
            return;
        }

        String purchaseKey = getPurchaseKey(purchase);
        if (purchaseKey.isEmpty()) {
            return;
        }

        if (showLoader) {
            // Once a result screen has been opened, further user-started verifications stop here.
            // Background calls (showLoader false) go on.
            if (hasOpenedPaymentResult) {
                return;
            }
            // The key is added before the credited check, so back navigation is blocked at once.
            // The credited branch removes it again.
            purchaseKeysAwaitingResult.add(purchaseKey);
        }

        // A purchase already marked as credited is only consumed and never sent for verification
        // again, so it is not credited twice.
        if (isPurchaseCredited(purchase)) {
            purchaseKeysAwaitingResult.remove(purchaseKey);
            if (showLoader) {
                consumePurchase(purchase, new GPBillingTask(this, 3));
            } else {
                consumePurchase(purchase, new GPBillingTask(this, 1));
            }
            return;
        }

        if (verifyingPurchaseKeys.contains(purchaseKey)) {
            return;
        }

        JsonObjectRequest jsonObjectRequest =
                getJsonObjectRequestBilling(purchase, showLoader);
        // When no request can be built, the purchase leaves the awaiting set and the loader is
        // hidden. A toast is shown only for user-started flows.
        if (jsonObjectRequest == null) {
            purchaseKeysAwaitingResult.remove(purchaseKey);
            hideProgressIfAlive();
            if (showLoader) {
                SafeToast.makeText(this, R.string.karma_legacy_payment_item_unavailable, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The key is marked before the request is queued, so a second callback for the same
        // purchase is turned away at the contains check above.
        verifyingPurchaseKeys.add(purchaseKey);

        if (isBillingUiAlive()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    public JsonObjectRequest getJsonObjectRequestBilling(Purchase purchase, boolean showLoader) {
        if (KarmaEnvironment.isGooglePlayBillingEnabled()) {
            return null;
        }
        return null;
    }

    /**
     * Consumes the purchase without a completion callback. It gives no verification and no
     * credited check.
     */
    public void handlePurchase(Purchase purchase) {
        consumePurchase(purchase, null);
    }

    private void onVerifyResponse(boolean showLoader, String purchaseKey, Purchase purchase, JSONObject response) {
        try {
            boolean wasUiPurchase = showLoader || purchaseKeysAwaitingResult.contains(purchaseKey);
            purchaseKeysAwaitingResult.remove(purchaseKey);
            if ("success".equals(response.optString("status", ""))) {
                markPurchaseCredited(purchase);
                verifyingPurchaseKeys.remove(purchaseKey);
                recoveryRetryCounts.remove(purchaseKey);
                if (wasUiPurchase) {
                    consumePurchase(purchase, new GPBillingTask(this, 0));
                } else {
                    consumePurchase(purchase, new GPBillingTask(this, 1));
                }
                return;
            }
            verifyingPurchaseKeys.remove(purchaseKey);
            schedulePurchaseRecovery(purchase, showLoader, "verify_failed_status");
        } catch (Exception e) {
            verifyingPurchaseKeys.remove(purchaseKey);
            schedulePurchaseRecovery(purchase, showLoader, "verify_response_exception");
        }
    }

    /**
     * Opens the success screen through openPaymentResult, which allows this to happen only once.
     */
    void onVerifySuccessNavigate() {
        openPaymentResult(PaymentSuccess.class);
    }

    private void onVerifyError(String purchaseKey, Purchase purchase, boolean showLoader, VolleyError error) {
        verifyingPurchaseKeys.remove(purchaseKey);
        schedulePurchaseRecovery(purchase, showLoader, "verify_network_error");
    }

    /**
     * hasOpenedPaymentResult is set before startActivity, so repeated calls do nothing. CLEAR_TOP
     * with SINGLE_TOP reuses an instance of the target that is already on the back stack, and
     * finish() then removes this screen.
     */
    private void openPaymentResult(Class<?> activityClass) {
        if (hasOpenedPaymentResult || !isBillingUiAlive()) {
            return;
        }
        hasOpenedPaymentResult = true;
        hideProgressIfAlive();
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    // Teardown order:
    // 1) Set the flag first so in-flight callbacks see destroyed=true and exit early.
    // 2) Cancel posted runnables so no pending retry runs after teardown.
    // 3) Disconnect the BillingClient last.
    @Override
    public void onDestroy() {
        billingActivityDestroyed = true;

        try {
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Throwable ignored) {
        }

        // After these sets are cleared, nothing on this screen still tracks a purchase. Any
        // unfinished one is left to the recovery pass that follows.
        verifyingPurchaseKeys.clear();
        purchaseKeysAwaitingResult.clear();

        GooglePlayBillingRecovery.recoverNow(getApplicationContext(), "gpbilling_destroy");

        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Throwable ignore) {
        }
        // Setting the client to null makes any late caller's null or isReady check fail, so the
        // ended client is not used.
        billingClient = null;
        super.onDestroy();
    }

    /**
     * Queries owned purchases again each time the screen resumes, so purchases that finished while
     * it was in the background get verified. Owned purchases found at first connection are queried
     * from setup instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingActivityDestroyed || billingClient == null || !billingClient.isReady()) {
            GooglePlayBillingRecovery.recoverIfDue(getApplicationContext(), "gpbilling_resume_not_ready");
            return;
        }
        QueryPurchaseKarma();
    }
}
