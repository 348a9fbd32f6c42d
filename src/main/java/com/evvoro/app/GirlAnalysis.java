/*
 * Shows a user's earnings summary and weekly standing, loaded from one network call. onCreate
 * binds every view, shows the loading state and posts a POST request carrying the saved token
 * through the shared Volley queue, tagged with VOLLEY_TAG. The result is rendered through
 * renderGirlData, or a failure state through showLoadFailure. Amounts arrive as strings and are
 * rounded and formatted for the device locale. Every late callback is checked against the
 * destroyed flag and the activity's finishing state, and onDestroy cancels requests still holding
 * the tag.
 */
package com.evvoro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GirlAnalysis extends AppCompatActivity {
    private static final String VOLLEY_TAG = "GirlAnalysis";
    /**
     * Set in onDestroy before pending requests are cancelled, so a response already on its way is
     * dropped by isUiAlive instead of touching views of a dead activity.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    public ProgressBar pb;
    public TextView today;
    public TextView yesterday;
    public TextView last7days;
    public TextView last15days;
    public TextView last30days;
    public TextView lifetime;
    private View loadingState;
    private TextView analysisNote;
    public Toolbar toolbargirl;
    private TextView weekEarning;
    private View standingCard;
    private View otherGirlsCard;
    private TextView currentRank;
    private TextView lastWeekRank;
    private TextView rankMovement;
    private TextView nextRank;
    private TextView[] leaderRows;
    private TextView bestWeeklyEarning;
    private View bestRankRow;
    private TextView bestRank;
    private TextView personalRecord;

    /**
     * If finishOrFallback throws, the screen still leaves by opening home, so the navigation
     * action never ends in a crash.
     */
    void navigateBack(View view) {
        try {
            BackNavigation.finishOrFallback(this, KarmaAccount.class);
        } catch (Exception exception) {
            MyApplication.openHome(this);
        }
    }

    /**
     * All three checks must pass: the flag covers the window between onDestroy starting and the
     * framework marking the activity destroyed.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Null checks let this run from onCreate before all views are bound; it is called there before
     * the rest of the lookups.
     */
    private void setLoading(boolean loading) {
        if (loadingState != null) loadingState.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (pb != null) pb.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showLoadFailure(VolleyError error) {
        if (!isUiAlive()) return;
        // Hides both standing cards, because a failed load has no standing or leader data to show
        // in them.
        standingCard.setVisibility(View.GONE);
        otherGirlsCard.setVisibility(View.GONE);
        weekEarning.setText(R.string.karma_girl_analysis_unavailable);
        analysisNote.setText(R.string.karma_girl_analysis_load_failed);
        setLoading(false);
    }

    /**
     * Any exception here, including a missing "girldata" object (getJSONObject throws), lands in
     * the catch block and shows the same failure state as a network error. A missing "standing"
     * object is not an error: the amounts still show and only the standing cards are hidden.
     */
    private void renderGirlData(JSONObject response) {
        if (!isUiAlive()) return;
        try {
            JSONObject payload = response.getJSONObject("girldata");
            // optString with a null fallback returns null for a missing key; that null, like
            // unparsable text, makes renderAmount show the unavailable text.
            renderAmount(today, payload.optString("today", null));
            renderAmount(yesterday, payload.optString("yesterday", null));
            renderAmount(last7days, payload.optString("lastsevendays", null));
            renderAmount(last15days, payload.optString("last15days", null));
            renderAmount(last30days, payload.optString("last30days", null));
            renderAmount(lifetime, payload.optString("total", null));

            JSONObject standing = response.optJSONObject("standing");
            if (standing != null) {
                renderStanding(GirlStandingData.fromJson(standing));
            } else {
                standingCard.setVisibility(View.GONE);
                otherGirlsCard.setVisibility(View.GONE);
                weekEarning.setText(R.string.karma_girl_analysis_unavailable);
            }

            // The note and the loading state are only updated after all rendering succeeded; on a
            // mid-way failure the catch block sets them instead.
            analysisNote.setText(R.string.karma_girl_analysis_note);
            setLoading(false);
        } catch (Exception exception) {
            standingCard.setVisibility(View.GONE);
            otherGirlsCard.setVisibility(View.GONE);
            weekEarning.setText(R.string.karma_girl_analysis_unavailable);
            analysisNote.setText(R.string.karma_girl_analysis_load_failed);
            setLoading(false);
        }
    }

    /**
     * Each field is shown on its own, so one bad value leaves the other amounts intact.
     */
    private void renderAmount(TextView target, String raw) {
        Long amount = parseRoundedAmount(raw);
        target.setText(amount == null ? getString(R.string.karma_girl_analysis_unavailable) : formatMoney(amount));
    }

    /**
     * Trims, parses as double and rounds half up, so " 12.5 " becomes 13 and "12.4" becomes 12.
     * Non-numeric text returns null rather than throwing.
     */
    private Long parseRoundedAmount(String raw) {
        if (raw == null) return null;
        try { return Math.round(Double.parseDouble(raw.trim())); }
        catch (NumberFormatException exception) { return null; }
    }

    /**
     * Groups digits with the first locale of the current configuration, e.g. 1234567 becomes
     * "1,234,567" in US English, then places the result into the money string resource.
     */
    private String formatMoney(long amount) {
        String formatted = NumberFormat
                .getIntegerInstance(getResources().getConfiguration().getLocales().get(0))
                .format(amount);
        return getString(R.string.karma_girl_analysis_money_value, formatted);
    }

    /**
     * Called only with a parsed GirlStandingData, whose ranks are already null when absent or not
     * positive, so each null check here selects a fallback text or hides a row.
     */
    private void renderStanding(GirlStandingData standing) {
        standingCard.setVisibility(View.VISIBLE);
        weekEarning.setText(formatMoney(standing.weekEarning));
        if (standing.rank == null) {
            currentRank.setText(R.string.karma_girl_analysis_enter_ranking);
        } else {
            currentRank.setText(getString(R.string.karma_girl_analysis_rank_format, standing.rank, standing.totalGirls));
        }

        if (standing.lastWeekRank == null) {
            lastWeekRank.setText(R.string.karma_girl_analysis_no_rank_last_week);
        } else {
            lastWeekRank.setText(getString(R.string.karma_girl_analysis_last_week_rank_format, standing.lastWeekRank, standing.lastWeekTotalGirls));
        }

        // Movement is shown only when both ranks exist. A change of -3 shows "decreased by 3" in
        // the danger colour via Math.abs, a positive value uses the sage colour, and zero shows
        // the unchanged text in the muted colour.
        Integer rankChange = standing.rankChange;
        if (rankChange == null || standing.rank == null || standing.lastWeekRank == null) {
            rankMovement.setVisibility(View.GONE);
        } else if (rankChange > 0) {
            rankMovement.setText(getString(R.string.karma_girl_analysis_rank_improved, rankChange));
            rankMovement.setTextColor(ContextCompat.getColor(this, R.color.karma_sage_action));
            rankMovement.setVisibility(View.VISIBLE);
        } else if (rankChange < 0) {
            rankMovement.setText(getString(R.string.karma_girl_analysis_rank_decreased, Math.abs(rankChange)));
            rankMovement.setTextColor(ContextCompat.getColor(this, R.color.karma_danger));
            rankMovement.setVisibility(View.VISIBLE);
        } else {
            rankMovement.setText(R.string.karma_girl_analysis_rank_unchanged);
            rankMovement.setTextColor(ContextCompat.getColor(this, R.color.karma_ink_muted));
            rankMovement.setVisibility(View.VISIBLE);
        }

        // Both the target rank and the remaining amount are needed, since the message formats them
        // together.
        if (standing.nextRank == null || standing.amountToNextRank == null) {
            nextRank.setVisibility(View.GONE);
        } else {
            nextRank.setText(getString(R.string.karma_girl_analysis_next_rank, formatMoney(standing.amountToNextRank), standing.nextRank));
            nextRank.setVisibility(View.VISIBLE);
        }

        renderOtherGirls(standing.otherLeaders);
        bestWeeklyEarning.setText(formatMoney(standing.bestWeeklyEarning));
        if (standing.bestRank30Days == null) {
            bestRankRow.setVisibility(View.GONE);
        } else {
            bestRank.setText(getString(R.string.karma_girl_analysis_short_rank_value, standing.bestRank30Days));
            bestRankRow.setVisibility(View.VISIBLE);
        }
        // Hidden unless the flag is set, because the view may otherwise keep whatever visibility
        // the layout gave it.
        personalRecord.setVisibility(standing.newPersonalRecord ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills at most three rows, one per entry in leaderRows; further leaders are ignored. With two
     * leaders, rows one and two show and row three is hidden. An empty list hides the whole card.
     */
    private void renderOtherGirls(List<GirlStandingData.Leader> leaders) {
        otherGirlsCard.setVisibility(leaders.isEmpty() ? View.GONE : View.VISIBLE);
        for (int index = 0; index < leaderRows.length; index++) {
            TextView row = leaderRows[index];
            if (index >= leaders.size()) {
                row.setVisibility(View.GONE);
                continue;
            }
            GirlStandingData.Leader leader = leaders.get(index);
            row.setText(getString(R.string.karma_girl_analysis_leader_value, leader.rank, formatMoney(leader.earning)));
            row.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_analysis);
        // The listener is registered on the root view before any content is bound, so inset
        // padding applies from the first layout pass.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new GenericCallback(26));

        pb = findViewById(R.id.progressBargirlanalysis);
        loadingState = findViewById(R.id.girl_analysis_loading);
        analysisNote = findViewById(R.id.girl_analysis_note);
        setLoading(true);

        toolbargirl = findViewById(R.id.toolbargirl);
        today = findViewById(R.id.todayvalue);
        yesterday = findViewById(R.id.yesterdayvalue);
        last7days = findViewById(R.id.value7);
        last15days = findViewById(R.id.value15);
        last30days = findViewById(R.id.value30);
        lifetime = findViewById(R.id.valuelifetime);
        weekEarning = findViewById(R.id.weekearningvalue);
        standingCard = findViewById(R.id.girl_analysis_standing_card);
        otherGirlsCard = findViewById(R.id.girl_analysis_other_girls_card);
        currentRank = findViewById(R.id.girl_analysis_current_rank);
        lastWeekRank = findViewById(R.id.girl_analysis_last_week_rank);
        rankMovement = findViewById(R.id.girl_analysis_rank_movement);
        nextRank = findViewById(R.id.girl_analysis_next_rank);
        // The array length fixes how many leaders renderOtherGirls can show.
        leaderRows = new TextView[] {
                findViewById(R.id.girl_analysis_leader_1),
                findViewById(R.id.girl_analysis_leader_2),
                findViewById(R.id.girl_analysis_leader_3)
        };
        bestWeeklyEarning = findViewById(R.id.girl_analysis_best_weekly_value);
        bestRankRow = findViewById(R.id.girl_analysis_best_rank_row);
        bestRank = findViewById(R.id.girl_analysis_best_rank_value);
        personalRecord = findViewById(R.id.girl_analysis_personal_record);

        setSupportActionBar(toolbargirl);
        toolbargirl.setNavigationOnClickListener(new ItemClickListener(this, 11));

        // Started only after every view is looked up, because a fast response renders straight
        // into them.
        downloadgirldata();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                BackNavigation.finishOrFallback(GirlAnalysis.this, KarmaAccount.class);
            }
        });
    }

    /**
     * Pads the view by the system bar insets so content clears the status and navigation bars, and
     * returns the insets unchanged rather than consumed.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Skips the request once the activity is going away. The body is a JSON object with one
     * "token" entry read from default shared preferences. One listener object is passed as both
     * the success and the error listener.
     */
    public void downloadgirldata() {
        if (!isUiAlive()) return;
        String TOKEN = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TOKEN_1", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", TOKEN);
        JSONObject rqstdata = new JSONObject(params);

        GirlAnalysisResponseListener listener = new GirlAnalysisResponseListener(this);
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, "https://api.app.example/profile/girlanalysis/", rqstdata, listener, listener);
        // The tag is what lets onDestroy cancel this request with cancelAll.
        jsonreq.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonreq);
    }

    /**
     * Entry point for a successful response; renderGirlData repeats the liveness check itself.
     */
    void onDownloadSuccess(JSONObject response) {
        renderGirlData(response);
    }

    /**
     * Entry point for a failed request; showLoadFailure skips all work if the activity is already
     * going away.
     */
    void onDownloadError(VolleyError error) {
        showLoadFailure(error);
    }

    @Override
    public void onDestroy() {
        // The flag is raised first so callbacks racing with cancellation are ignored. Any error
        // from cancelling is swallowed so super.onDestroy always runs.
        destroyed.set(true);
        try { MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG); }
        catch (Throwable ignored) { }
        super.onDestroy();
    }
}
