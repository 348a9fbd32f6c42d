/*
 * Lets the user report another person by choosing one of four reasons, optionally adding details,
 * and submitting. submitReport checks the reason, the reported id from the U_ID extra and
 * connectivity, then locks the form with setSubmitting(true) and posts the details, reason, id and
 * device token through the shared Volley queue. handleSubmitResponse and handleSubmitError take
 * the outcome: a msg of "ok" sets RESULT_OK and finishes, and anything else unlocks the form with
 * a failure toast. The submitting flag rejects repeat submits, and the destroyed flag and the
 * request tag keep late replies away from a closed screen.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Report_abuse extends AppCompatActivity {
    private static final String VOLLEY_TAG = "ReportAbuse";
    /**
     * These strings are sent verbatim as the "reason" field, so editing one changes the value the
     * server receives.
     */
    private static final String REASON_ABUSIVE = "Abusive";
    private static final String REASON_THREATENING = "Threatening";
    private static final String REASON_VULGARITY = "Vulgarity";
    private static final String REASON_IMPERSONATION = "Pretend to be karma employee";
    /**
     * Shown as the limit in the character counter; this class displays it but does not trim input
     * to it.
     */
    private static final int MAX_DETAILS_LENGTH = 500;

    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private String reportedUserId;
    private RadioGroup reportReasons;
    private EditText detailsInput;
    private TextView reasonError;
    private TextView characterCount;
    private Button submitButton;
    private ProgressBar submitProgress;
    /**
     * True from the moment a request is queued until a failure unlocks the form. Success finishes
     * the screen instead of clearing the flag.
     */
    private boolean submitting;

    private void applySystemBarAppearance() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.ReportAbuseTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_report_abuse);
        applySystemBarAppearance();

        final View main = findViewById(R.id.main);
        // Keep content clear of both the system bars and the keyboard
        ViewCompat.setOnApplyWindowInsetsListener(main, new GenericCallbackForwarder(16));
        // Asks for an insets pass right away so the listener just attached runs even if insets
        // were already dispatched.
        ViewCompat.requestApplyInsets(main);
        main.requestFocus();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ReportAbuseClickListener(this, ReportAbuseClickListener.KIND_CLOSE));

        reportedUserId = getIntent().getStringExtra("U_ID");
        reportReasons = findViewById(R.id.reports);
        detailsInput = findViewById(R.id.rtext);
        reasonError = findViewById(R.id.report_reason_error);
        characterCount = findViewById(R.id.report_character_count);
        submitButton = findViewById(R.id.btn_reports);
        submitProgress = findViewById(R.id.report_submit_progress);

        // Hides the reason error as soon as any option is checked; a checkedId of -1 means the
        // selection was cleared, which leaves the error as it is.
        reportReasons.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId != -1) {
                reasonError.setVisibility(View.GONE);
            }
        });

        detailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the limit, for example 42 of 500; a null
                // sequence counts as 0.
                characterCount.setText(getString(
                        R.string.karma_report_character_count,
                        s == null ? 0 : s.length(),
                        MAX_DETAILS_LENGTH
                ));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting counter text, because the watcher only fires when the text changes.
        characterCount.setText(getString(R.string.karma_report_character_count, 0, MAX_DETAILS_LENGTH));

        submitButton.setOnClickListener(new ReportAbuseClickListener(this, 1));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseClick();
            }
        });
    }

    /**
     * Bottom padding is the larger of the navigation-bar and keyboard insets, so content is lifted
     * above an open keyboard. For example, a 48px bar with an 800px keyboard gives 800, and after
     * the keyboard closes it gives 48. The insets are returned unconsumed.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
        view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                Math.max(systemBars.bottom, ime.bottom)
        );
        return windowInsets;
    }

    void onCloseClick() {
        BackNavigation.finishOrHome(this);
    }

    void onSubmitButtonClick() {
        submitReport();
    }

    private void submitReport() {
        // Returns while a request is in flight, so a double tap sends only one report.
        if (!isUiAlive() || submitting) return;

        // No selection, or an id not in the mapping, yields an empty string. That shows the inline
        // error, moves focus to the first option and announces the error for screen readers.
        String reason = getApiReason(reportReasons.getCheckedRadioButtonId());
        if (reason.isEmpty()) {
            reasonError.setVisibility(View.VISIBLE);
            findViewById(R.id.opt1).requestFocus();
            reasonError.announceForAccessibility(getString(R.string.karma_report_reason_error));
            return;
        }
        // A missing or blank reported id stops the submit before the form is locked, so the user
        // is not left stuck.
        if (reportedUserId == null || reportedUserId.trim().isEmpty()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_report_invalid_person, Toast.LENGTH_SHORT).show();
            return;
        }
        // Connectivity is checked before locking, so a failed check leaves the form editable.
        if (!isNetworkAvailable()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_report_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();
        // The form is locked before the request is queued, so taps during the network call are
        // rejected.
        setSubmitting(true);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String deviceToken = sharedPref.getString("TOKEN_1", "");
        // Details are trimmed and may be empty, since the field is optional.
        String details = detailsInput.getText() == null ? "" : detailsInput.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("rtext", details );
        params.put("reason", reason );
        params.put("reported", reportedUserId.trim());
        // Sends an empty token rather than null if preferences return null.
        params.put("token", deviceToken != null ? deviceToken : "");

        ReportAbuseCallback callback = new ReportAbuseCallback(this);
        JsonObjectRequest noti = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/createacc/reportabuse/", new JSONObject(params),
                callback,
                callback);

        noti.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(noti);
    }

    void handleSubmitResponse(JSONObject response) {
        handleReportResponse(response);
    }

    /**
     * A network or server error unlocks the form so the user can try again.
     */
    void handleSubmitError(VolleyError error) {
        if (!isUiAlive()) return;
        setSubmitting(false);
        SafeToast.makeText(getApplicationContext(), R.string.karma_report_failed, Toast.LENGTH_SHORT).show();
    }

    private void handleReportResponse(JSONObject response) {
        if (!isUiAlive()) return;
        // optString with an empty default makes a missing msg count as failure instead of
        // throwing.
        if ("ok".equals(response.optString("msg", ""))) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_report_success, Toast.LENGTH_SHORT).show();
            // RESULT_OK tells a caller that started this screen for a result that the report was
            // accepted.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            setSubmitting(false);
            SafeToast.makeText(getApplicationContext(), R.string.karma_report_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private String getApiReason(int checkedId) {
        if (checkedId == R.id.opt1) {
            return REASON_ABUSIVE;
        } else if (checkedId == R.id.opt2) {
            return REASON_THREATENING;
        } else if (checkedId == R.id.opt3) {
            return REASON_VULGARITY;
        } else if (checkedId == R.id.opt4) {
            return REASON_IMPERSONATION;
        }
        return "";
    }

    /**
     * Sets every interactive part in one place. Each radio button is toggled on its own, because
     * enabling or disabling the group alone does not pass to its children, and the alpha values
     * dim the locked controls.
     */
    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        reportReasons.setEnabled(!submitting);
        for (int i = 0; i < reportReasons.getChildCount(); i++) {
            reportReasons.getChildAt(i).setEnabled(!submitting);
        }
        reportReasons.setAlpha(submitting ? 0.62f : 1f);
        detailsInput.setEnabled(!submitting);
        detailsInput.setAlpha(submitting ? 0.72f : 1f);
        submitButton.setEnabled(!submitting);
        submitButton.setText(submitting ? R.string.karma_report_submitting : R.string.karma_report_submit);
        submitProgress.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true only when there is an active network that reports being connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Hides the soft keyboard from the focused view and clears that focus; does nothing if no view
     * has focus.
     */
    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        currentFocus.clearFocus();
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onDestroy() {
        // The flag is set first, so a reply arriving during teardown is ignored. The cancel below
        // is wrapped so that any exception still lets super.onDestroy run.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }
}
