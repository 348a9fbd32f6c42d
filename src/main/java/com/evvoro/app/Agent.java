/*
 * Shows per-profile income figures to a user whose stored preferences mark them as an agent.
 * onCreate checks the two access flags, binds the views and an adapter over income_list, then
 * starts one POST request that carries the stored token. loadAgentData parses a response into
 * GirlIncome rows, swaps them into the shared list and switches from the loading view to either
 * the list or the empty view. A response that denies agent status clears the cached access
 * instead. A denial, a parse or network failure, or a failed access check sends the user home and
 * finishes the activity, and results are ignored once the activity is finishing or destroyed.
 */
package com.evvoro.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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

public class Agent extends AppCompatActivity {


    public Toolbar toolbaragent;

    public RecyclerView agentrecycler;
    
    public ProgressBar pbagent;
    
    /**
     * Passed by reference to AgentAdapter, so it may only change together with the matching notify
     * calls on agentAdapter.
     */
    List<GirlIncome> income_list = new ArrayList<>();
    private AgentAdapter agentAdapter;

    private View loadingState;

    private View emptyState;

    private TextView profileCount;
    /**
     * Set first thing in onDestroy and read by isUiAlive, so responses that arrive after teardown
     * leave the views alone.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * The request carries this tag so that onDestroy can cancel it with the same value.
     */
    private static final String VOLLEY_TAG = "Agent";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the theme is in place before the window and content view
        // are created.
        setTheme(R.style.AgentTheme);
        super.onCreate(savedInstanceState);
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only users already confirmed as agents may open this screen.
        if (!myPrefs.getBoolean(AgentAccess.PREF_AGENT_ACCESS_KNOWN, false)
                || !myPrefs.getBoolean(AgentAccess.PREF_IS_AGENT, false)) {
            // Both flags default to false, so a user whose status was never stored is also sent
            // home; the return skips all view setup, leaving the view fields null.
            MyApplication.openHome(this);
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_agent);
        applySystemBarAppearance();
        
        View rootView = findViewById(R.id.main);
        // EdgeToEdge lets content draw behind the bars, so the root is padded by the system-bar
        // insets; requestApplyInsets asks for a pass now rather than waiting for the next layout
        // change.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, Agent::applyInsetPadding);
        
        ViewCompat.requestApplyInsets(rootView);
        
        toolbaragent =  findViewById(R.id.toolbaragent);
        agentrecycler = findViewById(R.id.agentrecycler);
        pbagent  = findViewById(R.id.progressBaragent);
        loadingState = findViewById(R.id.agent_loading_state);
        emptyState = findViewById(R.id.agent_empty_state);
        profileCount = findViewById(R.id.agent_profile_count);
        agentrecycler.setLayoutManager(new LinearLayoutManager(this));
        agentAdapter = new AgentAdapter(income_list);
        agentrecycler.setAdapter(agentAdapter);

        setSupportActionBar(toolbaragent);
        toolbaragent.setNavigationOnClickListener(new ItemClickListener(this, 4));
        // Started only after the adapter is attached, so a response always has an adapter to
        // notify.
        downloadagentdata();
        // Back presses go through BackNavigation.finishOrHome instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackNavigation.finishOrHome(Agent.this);
            }
        });
    }
    
     /**
      * Sends {"token": <TOKEN_1>} as the JSON POST body; if no token is stored, an empty string is
      * sent. The success and error listeners are built with this activity and fixed integer codes.
      */
     public void downloadagentdata() {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = myPrefs.getString("TOKEN_1", "");
        Map<String, String> map_params = new HashMap<>();
        map_params.put("token", token);

        JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, 
        "https://api.service.example/profile/agentanalysis/", new JSONObject(map_params),
                new MultiTargetListener(8, this, myPrefs), new CallbackDispatcher(this, 5));


        // Timeout of 60000 ms, one retry, backoff multiplier 1. Volley adds timeout × multiplier
        // on a retry, so the second attempt may wait 120000 ms, about three minutes in total.
        sr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        sr.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }


    @Override
    public void onDestroy() {
        // Marked before the cancel. cancelAll drops delivery of the tagged request, and the catch
        // lets super.onDestroy still run if reaching the queue throws.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    /**
     * False once onDestroy has started, finish() was called, or the framework reports the activity
     * destroyed.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private void applySystemBarAppearance() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Three outcomes: a denial revokes access and leaves, a well-formed agentdata array replaces
     * the list, and anything else goes through handleLoadFailure.
     */
    void loadAgentData(SharedPreferences myPrefs, JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        // The server confirmed the user is not an agent: revoke the cached access.
        if (AgentAccess.hasAuthoritativeStatus(response)
                && !AgentAccess.isAgent(response)) {
            // Example: {"message":"Not an agent"} has neither is_agent nor agentdata. It counts as
            // authoritative through the message and isAgent returns false, so both flags are
            // written and onCreate refuses the next launch.
            myPrefs.edit()
                    .putBoolean(AgentAccess.PREF_IS_AGENT, false)
                    .putBoolean(AgentAccess.PREF_AGENT_ACCESS_KNOWN, true)
                    .apply();
            hideLoadingState();
            SafeToast.makeText(getApplicationContext(), R.string.karma_agent_access_unavailable, Toast.LENGTH_SHORT).show();
            MyApplication.openHome(this);
            finish();
            return;
        }
        try {
            // A response with no agentdata and no denial message, such as {"message":"error"},
            // throws here and reaches handleLoadFailure without touching the stored flags.
            JSONArray array = response.getJSONArray("agentdata");
                // Rows are parsed into a separate list first, because getString throws on any
                // missing field and that must leave the displayed list unchanged.
                List<GirlIncome> parsedList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String giname = obj.getString("girlname");
                    String giid = obj.getString("girlid");
                    String gitoday = obj.getString("today");
                    String giyesterday = obj.getString("yesterday");
                    String gi7days = obj.getString("last7days");
                    String gi15days = obj.getString("last15days");
                    String gi30days = obj.getString("last30days");
                    String gitotal = obj.getString("total");
                    parsedList.add(new GirlIncome(giname, giid, gitoday, giyesterday, gi7days, gi15days, gi30days, gitotal));
                }
                // Removal is reported with the old size before the new rows are added. For
                // example, 3 old rows and 5 new ones give remove(0, 3) then insert(0, 5);
                // zero-sized ranges are skipped.
                int previousCount = income_list.size();
                income_list.clear();
                if (previousCount > 0) {
                    agentAdapter.notifyItemRangeRemoved(0, previousCount);
                }
                income_list.addAll(parsedList);
                if (!parsedList.isEmpty()) {
                    agentAdapter.notifyItemRangeInserted(0, parsedList.size());
                }
                showLoadedState();
        } catch (Exception e) {
            handleLoadFailure();
        }
    }

    /**
     * Any Volley failure, including a timeout after the retry, ends the screen the same way as a
     * bad response.
     */
    void handleDownloadError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        handleLoadFailure();
    }

    /**
     * Sends the user home with a toast instead of leaving a blank screen; the liveness check stops
     * a late call from opening home for a finished activity.
     */
    private void handleLoadFailure() {
        if (!isUiAlive()) {
            return;
        }
        hideLoadingState();
        SafeToast.makeText(getApplicationContext(), R.string.karma_agent_load_failed, Toast.LENGTH_SHORT).show();
        MyApplication.openHome(this);
        finish();
    }

    private void showLoadedState() {
        hideLoadingState();
        int itemCount = income_list.size();
        // The count is both the plural selector and the format argument, so 1 picks the singular
        // form and other counts pick whatever forms the resource defines.
        profileCount.setText(getResources().getQuantityString(
                R.plurals.karma_agent_profile_count,
                itemCount,
                itemCount));
        // With zero rows the list is hidden and the empty view is shown; otherwise the reverse.
        boolean hasProfiles = itemCount > 0;
        agentrecycler.setVisibility(hasProfiles ? View.VISIBLE : View.GONE);
        emptyState.setVisibility(hasProfiles ? View.GONE : View.VISIBLE);
    }

    private void hideLoadingState() {
        pbagent.setVisibility(View.GONE);
        loadingState.setVisibility(View.GONE);
    }

    /**
     * Returns the insets unconsumed so child views still receive them.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return windowInsets;
    }

    /**
     * Any exception thrown by finishOrHome is swallowed here.
     */
    void navigateBack(View view) {
        try {
            BackNavigation.finishOrHome(this);
        } catch (Exception ignored) {
        }
    }
}
