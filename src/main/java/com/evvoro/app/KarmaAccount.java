/*
 * Shows the signed-in user's wallet. It reads a saved token and a creator flag from the default
 * shared preferences, lays out the screen for creator or regular mode, then posts the token to the
 * wallet endpoint through the shared Volley queue. A handler object calls back into
 * handleWalletResponse or handleWalletError, which fill in the offered, added and total figures
 * and, for creators, decide whether withdrawal is allowed. Taps reach the screen through
 * KarmaAccountClickForwarder instances, and the package-private handle*Click methods start the
 * history, withdrawal or recharge screens, checking connectivity first. View-touching callbacks
 * check isUiAlive, and onDestroy cancels this screen's tagged requests.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class KarmaAccount extends AppCompatActivity {

    /**
     * Tag put on the wallet request so that onDestroy can cancel just this screen's requests with
     * cancelAll.
     */
    private static final String VOLLEY_TAG = "KarmaAccount";

    public LinearLayout buttns;

    public View girlanalysisbutton;
    ProgressBar progressBar;

    private View withdrawMoney;
    private View primaryAddPoints;
    private View femaleAddPoints;
    private View accountActionStartSpace;
    private View accountActionEndSpace;
    private TextView heroLabel;
    private TextView heroSupportingText;
    private TextView summaryLabel;
    private TextView historyLabel;
    private TextView pointOffer, pointTotal, pointAdded;
    /**
     * Creator earnings from the last successful wallet reply. It stays 0.0 until a reply arrives,
     * so a withdraw tap before then fails the balance check.
     */
    private double earnedBalance;
    /**
     * Read once in onCreate from MY_IS_CREATOR, and false when absent. It picks the creator or
     * regular layout, rupee formatting, and whether the earnings logic runs.
     */
    private boolean creatorAccount;
    /**
     * Set at the very start of onDestroy, before super.onDestroy runs, so isUiAlive rejects
     * callbacks that land during teardown.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout picks it up.
        setTheme(R.style.AccountTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karma_account);
        applyAccountSystemBarAppearance();

        final View rootView = findViewById(R.id.main_karma_account);

        // Pad the root view by the system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new GenericCallbackForwarder(0));
        ViewCompat.requestApplyInsets(rootView);

        withdrawMoney = findViewById(R.id.bttn2);
        primaryAddPoints = findViewById(R.id.bttn);
        femaleAddPoints = findViewById(R.id.account_female_add_points);
        accountActionStartSpace = findViewById(R.id.account_action_start_space);
        accountActionEndSpace = findViewById(R.id.account_action_end_space);
        buttns = findViewById(R.id.buttns);

        pointOffer = findViewById(R.id.point_offer_txt);
        pointTotal = findViewById(R.id.point_total_txt);
        pointAdded = findViewById(R.id.point_added);
        heroLabel = findViewById(R.id.account_hero_label);
        heroSupportingText = findViewById(R.id.account_hero_supporting_text);
        summaryLabel = findViewById(R.id.account_summary_label);
        historyLabel = findViewById(R.id.account_history_label);
        progressBar = findViewById(R.id.progressBar3);

        String token_1;

        LinearLayout passbook = findViewById(R.id.passbook);

        girlanalysisbutton = findViewById(R.id.analysisbutton);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An absent token becomes an empty string, which is still sent in the request below; no
        // blank check is made on this screen.
        token_1 = sharedPreferences.getString("TOKEN_1", "");
        creatorAccount = sharedPreferences.getBoolean("MY_IS_CREATOR", false);

        // Depends on creatorAccount and on every view field assigned above. It sets placeholder
        // zero balances and leaves withdraw disabled until a reply arrives.
        configureAccountMode();

        passbook.setOnClickListener(new KarmaAccountClickForwarder(this, 0));

        withdrawMoney.setOnClickListener(new KarmaAccountClickForwarder(this, 1));

        // The spinner stays visible until the response handler, the error handler or the offline
        // branch hides it.
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new KarmaAccountClickForwarder(this, 2));

        HashMap<String, String> params = new HashMap<>();

        params.put("token", token_1);

        if (isNetworkAvailable()) {
            JSONObject jsonObject = new JSONObject(params);
            // One handler object serves as both the success listener and the error listener of the
            // request.
            KarmaAccountResponseHandler handler = new KarmaAccountResponseHandler(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.karma-service.example/createacc/wallet/", jsonObject,
                handler,
                handler);


            jsonObjectRequest.setTag(VOLLEY_TAG);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } else {
            // Offline, no request is made, so the placeholders from configureAccountMode remain
            // and withdraw stays disabled.
            progressBar.setVisibility(View.GONE);
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_no_internet_connection_54996194, Toast.LENGTH_SHORT).show();
        }

        // Both add-points buttons share one listener instance; femaleAddPoints is set GONE in
        // configureAccountMode and nothing here shows it again.
        View.OnClickListener addPointsClickListener = new KarmaAccountClickForwarder(this, 3);
        primaryAddPoints.setOnClickListener(addPointsClickListener);
        femaleAddPoints.setOnClickListener(addPointsClickListener);

        // The system back action makes the same call as handleBackClick, with My_Profile as the
        // fallback target.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackNavigation.finishOrFallback(KarmaAccount.this, My_Profile.class);
            }
        });

    }

    /**
     * Pads the view by the system-bar insets and returns them unconsumed, so child views still
     * receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    /**
     * Opens GirlAnalysis, and does nothing once the activity is finishing or destroyed.
     */
    public void girlanalysisfunc(View view) {
        if (!isUiAlive()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), GirlAnalysis.class);
        startActivity(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // recreate tears this instance down and runs onCreate again, so coming back to the stopped
        // screen re-reads the preferences and refetches the wallet; the old instance's onDestroy
        // cancels its pending request.
        recreate();
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        // Any failure while cancelling is swallowed so that super.onDestroy always runs.
        try {
            MySingleton.getInstance(getApplicationContext())
                    .getRequestQueue()
                    .cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    /**
     * Paints both system bars plum and turns off light-bar appearance, so the bar icons are drawn
     * light on the dark bars.
     */
    private void applyAccountSystemBarAppearance() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Switches between creator and regular mode. Creators see the analysis and withdraw buttons,
     * an earnings heading, a rupee total and a minimum-withdrawal note built from 500.0. Regular
     * users see calling points as a plain number. Add points is shown only when PaymentMode
     * reports that recharge is available.
     */
    private void configureAccountMode() {
        accountActionStartSpace.setVisibility(View.VISIBLE);
        accountActionEndSpace.setVisibility(View.VISIBLE);
        girlanalysisbutton.setVisibility(creatorAccount ? View.VISIBLE : View.GONE);
        heroLabel.setText(creatorAccount
                ? R.string.karma_account_available_earnings
                : R.string.karma_account_calling_points);
        summaryLabel.setText(R.string.karma_account_calling_points);
        historyLabel.setText(R.string.karma_account_history);
        if (creatorAccount) {
            pointTotal.setText(getString(
                    R.string.karma_account_rupee_value,
                    AccountBalanceDisplay.amount(0.0)));
            heroSupportingText.setText(getString(
                    R.string.karma_account_withdraw_minimum,
                    getString(R.string.karma_account_rupee_value,
                            AccountBalanceDisplay.amount(500.0))));
            heroSupportingText.setVisibility(View.VISIBLE);
        } else {
            pointTotal.setText(AccountBalanceDisplay.amount(0.0));
            heroSupportingText.setVisibility(View.GONE);
        }
        primaryAddPoints.setVisibility(PaymentMode.isRechargeAvailable(this) ? View.VISIBLE : View.GONE);
        femaleAddPoints.setVisibility(View.GONE);
        withdrawMoney.setVisibility(creatorAccount ? View.VISIBLE : View.GONE);
        setWithdrawalEnabled(false);
    }

    /**
     * getString throws when a key is missing; that, and any other parse failure, lands in the
     * catch, which only hides the spinner and leaves the earlier placeholders. earnedBalance has
     * to be stored before updateEarnings, which reads it.
     */
    void handleWalletResponse(@NonNull JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        try {
            String pointsEarned = response.getString("points_earned");
            String pointsOffered = response.getString("points_offered");
            String pointsAdded = response.getString("points_added");
            WalletSummary wallet = WalletSummary.from(pointsOffered, pointsAdded, pointsEarned);
            double offered = AccountBalanceDisplay.value(pointsOffered);
            double added = AccountBalanceDisplay.value(pointsAdded);

            earnedBalance = wallet.earnings;
            pointOffer.setText(AccountBalanceDisplay.amount(offered));
            pointAdded.setText(AccountBalanceDisplay.amount(added));

            // Creators get the earnings total and the withdrawal state; other users get
            // WalletSummary's calling points as the total.
            if (creatorAccount) {
                updateEarnings();
            } else {
                pointTotal.setText(AccountBalanceDisplay.amount(wallet.callingPoints));
            }

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * On a network or server failure it hides the spinner and shows a short toast, leaving the
     * placeholder figures and withdraw disabled.
     */
    void handleWalletError(@NonNull VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_no_server_response, Toast.LENGTH_SHORT).show();
    }

    void handleBackClick(@NonNull View view) {
        BackNavigation.finishOrFallback(this, My_Profile.class);
    }

    /**
     * Opens the transaction history screen only when a network is connected; otherwise it shows a
     * toast.
     */
    void handleHistoryClick(@NonNull View view) {
        if (isNetworkAvailable()) {
            Intent intent = new Intent(getApplicationContext(), KarmaActivity.class);
            startActivity(intent);
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_no_internet_connction, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in order: first connectivity, then AccountBalanceDisplay.canWithdraw on the
     * stored earnings, which are still 0.0 if no reply has arrived. Only after both pass is
     * Withdraw_points started, with the balance as a double extra named available_earnings.
     */
    void handleWithdrawClick(@NonNull View view) {
        if (!isNetworkAvailable()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_no_internet_connction, Toast.LENGTH_SHORT).show();
        } else if (!AccountBalanceDisplay.canWithdraw(earnedBalance)) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_insufficient_balance_in_your_earned_money_account, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), Withdraw_points.class);
            intent.putExtra("available_earnings", earnedBalance);
            startActivity(intent);
        }
    }

    /**
     * Starts the intent built by MyApplication.createRechargeIntent, but only when a network is
     * connected.
     */
    void handleAddPointsClick(@NonNull View view) {
        if (isNetworkAvailable()) {
            startActivity(MyApplication.createRechargeIntent(this));
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_no_internet_connection_54996194, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only while the destroyed flag is clear and the activity is neither finishing nor
     * destroyed. It keeps late callbacks from touching views.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, and isConnected requires
     * a usable link.
     */
    @SuppressWarnings("deprecation")
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A disabled button is also dimmed to 55% opacity so that it looks inactive.
     */
    private void setWithdrawalEnabled(boolean enabled) {
        withdrawMoney.setEnabled(enabled);
        withdrawMoney.setAlpha(enabled ? 1f : 0.55f);
    }

    /**
     * Shows the earnings as a rupee value, then asks AccountBalanceDisplay how much more is
     * needed. Exactly 0.0 remaining unlocks withdrawal and shows the available label. Any other
     * amount, say 120.5, goes into the "more to withdraw" text and keeps the button disabled.
     */
    private void updateEarnings() {
        pointTotal.setText(getString(
                R.string.karma_account_rupee_value,
                AccountBalanceDisplay.amount(earnedBalance)));
        double remaining = AccountBalanceDisplay.remainingToWithdraw(earnedBalance);
        boolean canWithdraw = remaining == 0.0;

        if (canWithdraw) {
            heroSupportingText.setText(R.string.karma_withdraw_available_label);
        } else {
            heroSupportingText.setText(getString(
                    R.string.karma_account_more_to_withdraw,
                    getString(R.string.karma_account_rupee_value,
                            AccountBalanceDisplay.amount(remaining))));
        }
        setWithdrawalEnabled(canWithdraw);
    }

}
