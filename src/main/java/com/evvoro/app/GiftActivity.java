/*
 * Shows a catalogue of gifts for the recipient named by the "buddyid" and "buddyname" extras. It
 * fetches the list with a Volley POST carrying the stored token. One GiftResponseListener serves
 * as both the success and the error listener of that request. Results are parsed from "Gift_List"
 * into giftList, which is the same list the GiftAdapter was built with, so every change is
 * followed by the matching notify call. The screen switches between three views: a progress bar
 * while loading, a message view for errors or an empty list, and the recycler list. The recycler's
 * inner height is passed to the adapter on each layout change.
 */
package com.evvoro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftActivity extends AppCompatActivity {

    /**
     * Tags every request so a reload or onDestroy can cancel any request still in flight.
     */
    private static final String VOLLEY_TAG = "GiftActivity";

    /**
     * Mutated in place, never replaced, because the adapter holds this same instance.
     */
    private final List<Gift> giftList = new ArrayList<>();
    /**
     * Set in onDestroy. isUiAlive checks it so that responses arriving late do not touch dead
     * views.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private String buddyId;
    private String buddyName;
    private GiftAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private View stateView;
    private TextView stateMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and to the inflated
        // layout.
        setTheme(R.style.GiftChooserTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        // Light system bar icons on the dark sheet.
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        View mainRoot = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainRoot, GiftActivity::applyPaddingInsets);

        Intent intent = getIntent();
        buddyName = intent.getStringExtra("buddyname");
        buddyId = intent.getStringExtra("buddyid");

        // A missing, blank or literal "null" id shows the load error and leaves before any views
        // are wired.
        if (isNullOrEmpty(buddyId)) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_gift_load_error, Toast.LENGTH_SHORT).show();
            BackNavigation.finishOrHome(this);
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbargifts);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new GiftClickListener(this, 0));

        TextView recipient = findViewById(R.id.gift_recipient_context);
        // A blank name falls back to a generic caption. Otherwise the trimmed name goes through
        // KarmaNameTransliterator.forDisplay.
        recipient.setText(isNullOrEmpty(buddyName)
                ? getString(R.string.karma_gift_for_someone)
                : getString(R.string.karma_gift_for_recipient,
                KarmaNameTransliterator.forDisplay(this, buddyName.trim())));

        progressBar = findViewById(R.id.progressBarGift);
        recyclerView = findViewById(R.id.recycler_gift);
        stateView = findViewById(R.id.gift_state);
        stateMessage = findViewById(R.id.gift_state_message);
        // Children of the catalogue are clipped to its outline.
        findViewById(R.id.gift_catalogue).setClipToOutline(true);
        findViewById(R.id.gift_retry).setOnClickListener(new GiftClickListener(this, 1));

        adapter = new GiftAdapter(giftList, this, buddyId, buddyName);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // With no item animator, the remove-then-insert in handleGiftResponse redraws without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnLayoutChangeListener(new LayoutChangeDispatcher(this, 1));

        downloadGifts();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    void onBackClicked(View view) {
        navigateBack();
    }

    void onRetryClicked(View view) {
        downloadGifts();
    }

    void onRecyclerLayoutChanged(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom
    ) {
        // Inner height is the height minus vertical padding. Example: top 200, bottom 1800,
        // padding 24 and 24 give 1552. A value of zero or less, as before the first layout, is
        // skipped.
        int viewportHeight = bottom - top - view.getPaddingTop() - view.getPaddingBottom();
        if (viewportHeight <= 0) {
            return;
        }
        // The adapter update is posted out of the layout callback instead of running inside it.
        recyclerView.post(new RebuildTask(this, viewportHeight, 1));
    }

    void applyViewportHeight(int viewportHeight) {
        adapter.setViewportHeight(viewportHeight);
    }

    private void downloadGifts() {
        if (!isUiAlive()) {
            return;
        }

        try {
            // Cancels any earlier request first, so a retry cannot receive two competing
            // responses.
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        showLoading();

        // An absent token falls back to "" and is still sent.
        String token = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("TOKEN_1", "");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // The request body is {"token": …}.
        JSONObject payload = new JSONObject(params);
        GiftResponseListener listener = new GiftResponseListener(this);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
            "https://api.service.example/profile/allgifts/",
                payload,
                listener,
                listener
        );
        jsonRequest.setTag(VOLLEY_TAG);

        MySingleton.getInstance(getApplicationContext())
                .addToRequestQueue(jsonRequest);
    }

    void onGiftResponse(JSONObject response) {
        handleGiftResponse(response);
    }

    void onGiftError(VolleyError error) {
        if (isUiAlive()) {
            showState(R.string.karma_gift_load_error);
        }
    }

    private void handleGiftResponse(JSONObject response) {
        if (!isUiAlive()) {
            return;
        }

        // A missing "Gift_List", or one that is not an array, counts as a load error.
        JSONArray giftArray = response.optJSONArray("Gift_List");
        if (giftArray == null) {
            showState(R.string.karma_gift_load_error);
            return;
        }

        ArrayList<Gift> parsedGifts = new ArrayList<>();
        // Entries that are not objects are skipped. Missing keys become "", so names and costs are
        // never null.
        for (int index = 0; index < giftArray.length(); index++) {
            JSONObject entry = giftArray.optJSONObject(index);
            if (entry != null) {
                parsedGifts.add(new Gift(
                        entry.optString("name", ""),
                        entry.optString("cost", ""),
                        entry.optString("virtual", ""),
                        entry.optString("code", ""),
                        entry.optString("image_url", "")
                ));
            }
        }

        // The old count is read before clearing, so the removal notice covers exactly the rows
        // that were shown before the insert.
        int previousCount = giftList.size();
        giftList.clear();
        if (previousCount > 0) {
            adapter.notifyItemRangeRemoved(0, previousCount);
        }
        giftList.addAll(parsedGifts);
        if (!giftList.isEmpty()) {
            adapter.notifyItemRangeInserted(0, giftList.size());
        }

        // A valid but empty array shows the empty-catalogue message instead of an empty list.
        if (giftList.isEmpty()) {
            showState(R.string.karma_gift_empty);
            return;
        }

        progressBar.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Posted so the height is read after the now-visible recycler has been laid out.
        recyclerView.post(this::syncDynamicRowHeights);
    }

    private void showLoading() {
        int previousCount = giftList.size();
        giftList.clear();
        if (adapter != null && previousCount > 0) {
            adapter.notifyItemRangeRemoved(0, previousCount);
        }
        // INVISIBLE rather than GONE keeps the recycler laid out, so it keeps the height that the
        // row sizing reads.
        recyclerView.setVisibility(View.INVISIBLE);
        stateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves giftList unchanged. Only which of the three views is visible changes.
     */
    private void showState(int messageResId) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        stateMessage.setText(messageResId);
        stateView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same inner-height formula as the layout callback, based on the current height. An
     * unmeasured recycler, with height 0, leaves the adapter unchanged.
     */
    void syncDynamicRowHeights() {
        int viewportHeight = recyclerView.getHeight()
                - recyclerView.getPaddingTop()
                - recyclerView.getPaddingBottom();
        if (viewportHeight > 0) {
            adapter.setViewportHeight(viewportHeight);
        }
    }

    private void navigateBack() {
        BackNavigation.finishOrHome(this);
    }

    private boolean isUiAlive() {
        // All three checks are needed: the flag is set in onDestroy, isFinishing covers a pending
        // finish, and isDestroyed is the platform's own state.
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private static boolean isNullOrEmpty(String value) {
        // Example: "  NULL " is trimmed to "NULL", matches case-insensitively, and counts as
        // empty.
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    static WindowInsetsCompat applyPaddingInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    @Override
    public void onDestroy() {
        // The flag is set before cancelling, so a callback racing the cancel is still ignored.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }
}
