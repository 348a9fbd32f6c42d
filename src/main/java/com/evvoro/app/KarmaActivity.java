/*
 * Lists the user's passbook transactions. The saved token is posted to the passbook endpoint
 * through the shared Volley queue, and a handler object calls back into handleTransactionsResponse
 * or handleTransactionsError. The reply's user_list array is copied into the transactions list,
 * reversed, and the RecyclerView adapter is notified. The screen moves between three states:
 * loading spinner, list, or a message panel showing either an empty notice or an error with a
 * retry button. Callbacks are ignored once isUiAlive is false, and onDestroy cancels this screen's
 * tagged requests.
 */
package com.evvoro.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KarmaActivity extends AppCompatActivity {

    /**
     * Tag put on each passbook request so that onDestroy can cancel only this screen's requests.
     */
    private static final String VOLLEY_TAG = "KarmaActivity";

    /**
     * Read once in onCreate. A later load reuses this value, so a blank token keeps leading to the
     * error state.
     */
    private String token;
    private RecyclerView recyclerView;
    private KarmaActivity_Adpt adapter;
    /**
     * Cleared and refilled in place rather than replaced; the adapter is built with this list and
     * notified after each refill.
     */
    private final List<KarmaActivity_List> transactions = new ArrayList<>();
    private ProgressBar progressBar;
    private View stateContainer;
    private TextView stateTitle;
    private TextView stateBody;
    private AppCompatButton retryButton;
    /**
     * Set at the start of onDestroy so that isUiAlive drops any callback arriving from then on.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout uses it.
        setTheme(R.style.AccountTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karma);
        applySystemBars();

        final View mainView = findViewById(R.id.main);

        // Pad the root view by the system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new GenericCallbackForwarder(1));
        ViewCompat.requestApplyInsets(mainView);

        recyclerView = findViewById(R.id.passbookRecyclerView);
        progressBar = findViewById(R.id.progressBar2);
        stateContainer = findViewById(R.id.notransaction);
        stateTitle = findViewById(R.id.transaction_state_title);
        stateBody = findViewById(R.id.transaction_state_body);
        retryButton = findViewById(R.id.transaction_retry);

        Toolbar toolbar = findViewById(R.id.toolbar);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        token = sharedPreferences.getString("TOKEN_1", "");

        // The adapter is bound to the still-empty list before the first load, so the RecyclerView
        // is ready when a reply fills it.
        adapter = new KarmaActivity_Adpt(this, transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        toolbar.setNavigationOnClickListener(new KarmaClickListener(this, 0));
        retryButton.setOnClickListener(new KarmaClickListener(this, 1));

        // The first fetch runs only after every view field and the adapter are set, because it
        // switches their visibility.
        loadTransactions();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    /**
     * Pads the view by the system-bar insets and returns them unconsumed, so child views still
     * receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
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

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Shows the spinner first, so whichever outcome follows replaces it. A null or whitespace-only
     * token goes straight to the error state with retry visible, and no request is sent.
     */
    void loadTransactions() {
        if (!isUiAlive()) {
            return;
        }
        showLoading();
        if (token == null || token.trim().isEmpty()) {
            showError();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        JSONObject jsonObject = new JSONObject(params);
        KarmaResponseHandler handler = new KarmaResponseHandler(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.karma-service.example/createacc/passbook/",
                jsonObject,
                handler,
                handler
        );
        jsonObjectRequest.setTag(VOLLEY_TAG);

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Any exception from parsing, such as a missing user_list, turns into the error state.
     */
    void handleTransactionsResponse(@NonNull JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        try {
            applyResponse(response);
        } catch (Exception e) {
            showError();
        }
    }

    /**
     * Any Volley failure shows the error panel with the retry button.
     */
    void handleTransactionsError(@NonNull VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        showError();
    }

    /**
     * Falls back to KarmaAccount through BackNavigation, and is ignored once the activity is
     * finishing or destroyed.
     */
    void navigateBack() {
        if (!isUiAlive()) {
            return;
        }
        BackNavigation.finishOrFallback(this, KarmaAccount.class);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        stateContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state: the message panel with the empty-list texts, and the retry button hidden.
     */
    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        stateContainer.setVisibility(View.VISIBLE);
        stateTitle.setText(R.string.karma_transaction_empty_title);
        stateBody.setText(R.string.karma_transaction_empty_points_body);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Error state: the same panel with the error texts and the retry button shown.
     */
    private void showError() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        stateContainer.setVisibility(View.VISIBLE);
        stateTitle.setText(R.string.karma_transaction_error_title);
        stateBody.setText(R.string.karma_transaction_error_body);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * getJSONArray throws when user_list is missing or is not an array, and getJSONObject throws
     * on a non-object element. Fields missing from an entry default to empty strings. Example:
     * entries A, B, C arrive and are listed as C, B, A.
     */
    private void applyResponse(@NonNull JSONObject response) throws JSONException {
        JSONArray userlist = response.getJSONArray("user_list");

        transactions.clear();
        for (int i = 0; i < userlist.length(); i++) {
            JSONObject object = userlist.getJSONObject(i);
            KarmaActivity_List item = new KarmaActivity_List();
            item.setMoney(object.optString("amount", ""));
            item.setPayment_status(object.optString("status", ""));
            item.setDate_m(object.optString("date", ""));
            item.setTime_m(object.optString("time", ""));
            item.setMoneystatus(object.optString("type", ""));
            transactions.add(item);
        }

        // Show the newest entries first.
        Collections.reverse(transactions);
        // The adapter is notified before the empty check, so an empty reply also clears any rows
        // shown earlier.
        adapter.notifyDataSetChanged();

        if (transactions.isEmpty()) {
            showEmpty();
            return;
        }

        // List state: hide the spinner and the message panel, then show the rows.
        progressBar.setVisibility(View.GONE);
        stateContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

}
