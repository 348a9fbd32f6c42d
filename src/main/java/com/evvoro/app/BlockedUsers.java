/*
 * Screen listing the accounts the user has blocked. onCreate lays out the window edge to edge,
 * hands the activity's own blockList to a BlockAdapter, and runs the refresh button's click
 * listener once so the list loads on open. The list handler and the failure handler each check
 * isUiAlive first, so a reply arriving after teardown touches no views. onDestroy marks the screen
 * closed and then cancels both its own requests and the adapter's unblock requests by tag.
 */
package com.evvoro.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public class BlockedUsers extends AppCompatActivity {

    private final List<BlockedUser> blockList = new ArrayList<>();
    private BlockAdapter mAdapter;
    private SharedPreferences sharedpreferences;
    private ProgressBar progressBar;

    private static final String VOLLEY_TAG = "BlockedUsers";
    /**
     * Set at the start of onDestroy, before pending requests are cancelled, so any reply already
     * delivered is ignored.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    void onBlockListUpdateFailed(VolleyError error) {
        if (!isUiAlive())
            return;
        progressBar.setVisibility(View.GONE);
        SafeToast.makeText(
                getApplicationContext(),
                R.string.karma_legacy_block_list_not_updated_on_server_try_again,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Expects a "blocklist" array of objects that each have "id" and "name". An empty array clears
     * the rows and shows the empty view and a toast. Otherwise every entry is parsed into a
     * separate list and only then swapped into blockList, so a malformed entry throws
     * JSONException before anything changes and the old rows stay.
     */
    void onBlockListLoaded(View emptyView, JSONObject response) {
        if (!isUiAlive())
            return;
        try {
            JSONArray dataArray = response.getJSONArray("blocklist");

            if (dataArray.length() == 0) {
                blockList.clear();
                mAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
                SafeToast.makeText(BlockedUsers.this, R.string.karma_legacy_you_have_not_blocked_anyone,
                        Toast.LENGTH_LONG).show();
            } else {
                emptyView.setVisibility(View.GONE);
                List<BlockedUser> parsed = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject bblock = dataArray.getJSONObject(i);
                    BlockedUser blus = new BlockedUser();
                    blus.setBid(bblock.getString("id"));
                    blus.setBname(bblock.getString("name"));
                    // No picture value comes from the server; the adapter builds each avatar URL
                    // from the id.
                    blus.setBpic("0");
                    parsed.add(blus);
                }
                // Clearing and refilling the same list object, instead of replacing it, keeps the
                // adapter pointing at the data it shows.
                blockList.clear();
                blockList.addAll(parsed);
                mAdapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            SafeToast.makeText(
                    getApplicationContext(),
                    R.string.karma_legacy_block_list_not_retrieved_try_again_later,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts only the session token to the same endpoint the adapter uses for unblocking, to ask
     * for the current list. The spinner stays visible until a handler hides it. Does nothing once
     * the screen is closing.
     */
    void sendRefreshRequest(View emptyView, View refreshButton) {
        if (!isUiAlive())
            return;
        progressBar.setVisibility(View.VISIBLE);
        final String stoken = sharedpreferences.getString("TOKEN_1", "");

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", stoken);

        JSONObject parameters = new JSONObject(paramsMap);

        Request postRequest = new JsonObjectRequest(
                1, // POST
                "https://api.service.example/profile/block/",
                parameters,
                new MultiTargetListener(9, this, emptyView),
                new CallbackDispatcher(this, 7));
        postRequest.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    void onBackClick(View view) {
        BackNavigation.finishOrHome(this);
    }

    /**
     * Because decor fitting is turned off in onCreate, content would otherwise draw under the
     * status and navigation bars, so this pads the root view by their sizes. The insets are
     * returned unconsumed so child views still receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // 7: system bars
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_blocked_users);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        // The dark bar colours need light icons, so both appearance flags are set to false.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        View mainView = findViewById(R.id.main);

        ViewCompat.setOnApplyWindowInsetsListener(mainView, BlockedUsers::applyWindowInsets);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_block);
        Toolbar toolbar = findViewById(R.id.toolbarblock);
        progressBar = findViewById(R.id.progressBarblock);
        ImageButton refreshButton = findViewById(R.id.refresh_blocklist);

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);

        final View emptyView = findViewById(R.id.blocked_empty_state);

        // The application context is passed, so the adapter's toasts and Glide loads are not bound
        // to this activity's lifecycle.
        mAdapter = new BlockAdapter(blockList, getApplicationContext(), progressBar);
        recyclerView.setAdapter(mAdapter);

        refreshButton.setOnClickListener(new RowClickListener(5, this, emptyView));

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 6));

        // Runs the refresh listener set above once, so the first load takes the same path as a
        // manual refresh; it must come after the adapter and that listener are set up.
        refreshButton.performClick();

        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // The system back gesture and back button go through the same
                        // finish-or-home rule as onBackClick.
                        BackNavigation.finishOrHome(BlockedUsers.this);
                    }
                });

    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        try {
            // Cancelling by both tags drops pending list loads and unblock requests alike; any
            // error during teardown is ignored.
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(BlockAdapter.VOLLEY_TAG);
        } catch (Throwable ignored) {}
        super.onDestroy();
    }

}
