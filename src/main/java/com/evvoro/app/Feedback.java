/*
 * Lets the user pick one of five ratings and/or type feedback, then posts both with a stored token
 * as JSON through a shared Volley queue. onCreate binds the views and listeners, selectRating
 * keeps rate and the highlighted option in step, and submitFeedback validates and sends.
 * handleFeedbackResponse and handleSubmitError clear the sending state. The submitting flag blocks
 * repeat submits and back navigation while a request is pending, and isUiAlive turns late
 * callbacks into no-ops once the screen is finishing or destroyed. A saved good or great rating
 * opens a dialog offering the store listing; any other saved rating leaves the screen.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Feedback extends AppCompatActivity {
    private static final String VOLLEY_TAG = "Feedback";
    /**
     * Each index here matches the same position in ratingOptions, ratingFaces, ratingLabels and
     * ratingLabelResources, and the string at that index is what gets sent as "rating", so the
     * order must match the five views bound in bindRatingOptions.
     */
    private static final String[] RATING_VALUES = {
            "terrible",
            "bad",
            "okay",
            "good",
            "great"
    };

    private EditText feedback;
    private Button submitButton;
    private View[] ratingOptions;
    private ImageView[] ratingFaces;
    private TextView[] ratingLabels;
    private int[] ratingLabelResources;
    /**
     * Stays null until an option is tapped; submitFeedback then sends an empty rating.
     */
    private String rate;
    /**
     * True from the moment a request is queued until a response or error arrives; it makes
     * submitFeedback ignore repeat taps and makes navigateBack refuse to leave.
     */
    private boolean submitting;
    /**
     * Set first thing in onDestroy and checked by isUiAlive together with isFinishing and
     * isDestroyed.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is already in effect when the layout is
        // inflated.
        setTheme(R.style.FeedbackTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_feedback);
        applyFeedbackSystemBarAppearance();

        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, Feedback::applyWindowInsets);
        // Asks for an inset pass right away so applyWindowInsets pads the root for the current
        // bars, and the root takes focus so the text field does not start out focused.
        ViewCompat.requestApplyInsets(root);
        root.requestFocus();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new FeedbackClickForwarder(this, 1));

        feedback = findViewById(R.id.feedback);
        submitButton = findViewById(R.id.btn_feedback);
        submitButton.setOnClickListener(new FeedbackClickForwarder(this, 2));
        bindRatingOptions();
        bindSupportAction();

        // Back presses go through navigateBack so the screen cannot be left while a submission is
        // pending.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    /**
     * Paints both system bars plum; passing false to the light-appearance setters makes the bar
     * icons draw for a dark background.
     */
    private void applyFeedbackSystemBarAppearance() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    private void bindRatingOptions() {
        ratingOptions = new View[]{
                findViewById(R.id.terrible),
                findViewById(R.id.bad),
                findViewById(R.id.okay),
                findViewById(R.id.good),
                findViewById(R.id.great)
        };
        ratingFaces = new ImageView[]{
                findViewById(R.id.feedback_face_terrible),
                findViewById(R.id.feedback_face_bad),
                findViewById(R.id.feedback_face_okay),
                findViewById(R.id.feedback_face_good),
                findViewById(R.id.feedback_face_great)
        };
        ratingLabels = new TextView[]{
                findViewById(R.id.feedback_label_terrible),
                findViewById(R.id.feedback_label_bad),
                findViewById(R.id.feedback_label_okay),
                findViewById(R.id.feedback_label_good),
                findViewById(R.id.feedback_label_great)
        };
        ratingLabelResources = new int[]{
                R.string.karma_feedback_rating_terrible,
                R.string.karma_feedback_rating_bad,
                R.string.karma_feedback_rating_okay,
                R.string.karma_feedback_rating_good,
                R.string.karma_feedback_rating_great
        };
        // The loop index is copied to a local so each lambda captures its own position; tapping
        // option 2 calls selectRating(2) and sets rate to "okay".
        for (int i = 0; i < ratingOptions.length; i++) {
            int index = i;
            ratingOptions[i].setOnClickListener(v -> selectRating(index));
        }
    }

    private void bindSupportAction() {
        View supportAction = findViewById(R.id.complaint);
        TextView supportText = findViewById(R.id.feedback_support_text);
        String fullText = getString(R.string.karma_feedback_support_action);
        String supportLabel = getString(R.string.karma_feedback_contact_support);
        // Finds the contact-support phrase inside the full sentence; if the phrase is absent,
        // indexOf gives -1 and the sentence is shown without styling. For example, fullText "Need
        // help? Contact support" with label "Contact support" gives start 11 and end 26.
        int supportStart = fullText.indexOf(supportLabel);
        SpannableString styledText = new SpannableString(fullText);
        if (supportStart >= 0) {
            int supportEnd = supportStart + supportLabel.length();
            styledText.setSpan(new UnderlineSpan(), supportStart, supportEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(
                    new TypefaceSpan("sans-serif-medium"),
                    supportStart,
                    supportEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        supportText.setText(styledText);
        supportAction.setOnClickListener(new FeedbackClickForwarder(this, 0));
    }

    /**
     * Static so it can be called with the activity passed in; it only opens the HelpCenter screen.
     */
    static void onSupportClicked(Feedback feedback, View view) {
        feedback.startActivity(new Intent(feedback, HelpCenter.class));
    }

    /**
     * Stores the chosen rating, then walks all five options: only selectedIndex is marked selected
     * and gets the medium typeface, and its content description wraps the plain label in the
     * selected-format string so accessibility services announce which option is chosen.
     */
    private void selectRating(int selectedIndex) {
        rate = RATING_VALUES[selectedIndex];
        Typeface normalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        for (int i = 0; i < ratingOptions.length; i++) {
            boolean selected = i == selectedIndex;
            ratingOptions[i].setSelected(selected);
            ratingFaces[i].setSelected(selected);
            ratingLabels[i].setSelected(selected);
            ratingLabels[i].setTypeface(selected ? mediumTypeface : normalTypeface);
            String label = getString(ratingLabelResources[i]);
            if (selected) {
                label = getString(R.string.karma_feedback_rating_selected, label);
            }
            ratingOptions[i].setContentDescription(label);
        }
    }

    /**
     * Disables the button, dims it to 66% opacity and swaps its label to the sending text; passing
     * false restores all three.
     */
    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        submitButton.setEnabled(!submitting);
        submitButton.setAlpha(submitting ? 0.66f : 1f);
        submitButton.setText(submitting ? R.string.karma_feedback_sending : R.string.karma_feedback_send);
    }

    /**
     * Checks run in order: live screen and no pending request, then at least one of text or
     * rating, then connectivity, and only then does the screen commit to sending. Blank text with
     * "good" chosen still sends, with feedback "" and rating "good".
     */
    void submitFeedback() {
        if (!isUiAlive() || submitting) {
            return;
        }

        String feedbackText = feedback.getText().toString().trim();
        String ratingValue = rate != null ? rate : "";

        if (feedbackText.isEmpty() && ratingValue.isEmpty()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isNetworkAvailable()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();
        setSubmitting(true);

        // The token comes from the default preferences key TOKEN_1 and is "" if nothing is stored.
        String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TOKEN_1", "");

        Map<String, String> payload = new HashMap<>();
        payload.put("feedback", feedbackText);
        payload.put("rating", ratingValue);
        payload.put("token", token);

        // The map becomes a JSON body with three string fields: feedback, rating and token.
        JSONObject postData = new JSONObject(payload);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.service.example/createacc/feedback/",
                postData,
                new MultiTargetListener(10, this, ratingValue),
                new CallbackDispatcher(this, 12)
        );
        // The tag lets onDestroy cancel this request if the screen goes away first.
        request.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Any reply ends the sending state, but only a message of exactly "saved" counts as success. A
     * missing message reads as "" and shows the failure toast, and the typed text is kept so the
     * user can retry.
     */
    void handleFeedbackResponse(JSONObject response, String ratingValue) {
        if (!isUiAlive()) {
            return;
        }
        setSubmitting(false);

        String message = response.optString("message", "");
        if (!"saved".equals(message)) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        feedback.setText("");
        SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_saved, Toast.LENGTH_SHORT).show();

        // Only good or great leads to the store prompt. Other ratings leave the screen, which
        // works now because submitting was already cleared above.
        if ("good".equals(ratingValue) || "great".equals(ratingValue)) {
            showPlayStorePrompt();
        } else {
            navigateBack();
        }
    }

    /**
     * Re-enables the button and shows the failure toast; the typed text and the chosen rating stay
     * as they were.
     */
    void handleSubmitError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        setSubmitting(false);
        SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_failed, Toast.LENGTH_SHORT).show();
    }

    void navigateBack() {
        if (!isUiAlive()) {
            return;
        }
        // While a request is pending, the user gets a please-wait toast and stays on the screen.
        if (submitting) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrHome(this);
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Builds and shows the two-button rating dialog, with handlers attached for both buttons and
     * for cancel.
     */
    private void showPlayStorePrompt() {
        if (!isUiAlive()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.karma_feedback_rate_title)
                .setMessage(R.string.karma_feedback_rate_message)
                .setNegativeButton(R.string.karma_feedback_rate_later, new FeedbackDialogClickForwarder(this, 0))
                .setPositiveButton(R.string.karma_feedback_rate_now, new FeedbackDialogClickForwarder(this, 1))
                .create();
        dialog.setOnCancelListener(new CancelForwarder(this, 0));
        dialog.show();
    }

    /**
     * First tries the market URI limited to the Play Store app, then the web listing. If both
     * fail, it shows a toast and navigates back. The activity finishes only after a successful
     * start.
     */
    void openPlayStore() {
        String packageName = getPackageName();
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            marketIntent.setPackage("com.android.vending");
            startActivity(marketIntent);
            finish();
        } catch (ActivityNotFoundException | SecurityException noMarket) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                finish();
            } catch (ActivityNotFoundException | SecurityException noBrowser) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_feedback_play_store_failed, Toast.LENGTH_SHORT).show();
                navigateBack();
            }
        }
    }

    /**
     * Does nothing if no view has focus; otherwise it hides the soft keyboard for that view's
     * window and clears its focus.
     */
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        focusedView.clearFocus();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onDestroy() {
        // The flag is set before cancelling so callbacks that arrive during teardown are ignored.
        // Any Throwable from the queue is swallowed so super.onDestroy is always reached.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext())
                    .getRequestQueue()
                    .cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    // Pads the root view for system bars, keeping the bottom above the keyboard.
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        // The bottom padding is the larger of the navigation bar and the keyboard: a 48 px bar
        // with an 800 px keyboard gives 800. The insets are returned as they are so child views
        // still receive them.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, ime.bottom));
        return insets;
    }

}
