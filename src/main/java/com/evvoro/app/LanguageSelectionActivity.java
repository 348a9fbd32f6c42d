/*
 * Sets up two grids of language options, each a TextView tagged with its language tag; the search
 * box only toggles their visibility. Tapping an option leads to startPreparing, which either
 * stores the choice and moves on straight away or asks packManager for the pack. It hands
 * packManager a LanguagePackCallback whose results come back to onPackProgress, onPackFailed or
 * completeSelection. chosenTag is the state that the retry button, the fallback continue button
 * and completeSelection all read. showProgress switches the overlay between preparing, failed and
 * hidden.
 */
package com.evvoro.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evvoro.app.databinding.ActivityLanguageSelectionBinding;

import java.util.List;
import java.util.Locale;

/**
 * Choosing the UI language: after sign-in (extra "region", the user's state, picks the
 * suggestions) and from the settings screens (extra "settings_mode"). Tapping a language fetches
 * its Play language pack and applies it; if the download fails the user may retry or continue,
 * and the pack is then fetched again on a later start. Sign-in then goes on to home; settings
 * return to where they came from.
 */
public class LanguageSelectionActivity extends AppCompatActivity {
    private ActivityLanguageSelectionBinding binding;
    private PlayLanguagePackManager packManager;
    /**
     * Decides in proceed whether to open home or just finish.
     */
    private boolean settingsMode;
    /** The tag being prepared, "" while none is. */
    String chosenTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLanguageSelectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, new GenericCallbackForwarder(3));
        settingsMode = getIntent().getBooleanExtra("settings_mode", false);
        // The manager is unregistered both in onDestroy and on back, so no callback outlives the
        // screen.
        packManager = new PlayLanguagePackManager(this);

        binding.languageToolbar.setNavigationOnClickListener(new LanguageClickListener(this, 1));
        binding.languageContinueFallback.setOnClickListener(new LanguageClickListener(this, 0));
        // Retry is only visible after a failure, and by then startPreparing has set chosenTag.
        binding.languageRetry.setOnClickListener(v -> startPreparing(chosenTag));
        // The callback is enabled, so it takes over system back for the whole life of the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { onBackClicked(LanguageSelectionActivity.this, null); }
        });

        String region = getIntent().getStringExtra("region");
        List<KarmaLanguageCatalog.Entry> recommended = KarmaLanguageCatalog.recommendations(
                region, Locale.getDefault().toLanguageTag());
        // A null or unknown region yields "", and then the title without a region name is shown.
        String regionName = KarmaLanguageCatalog.normalizeRegion(region);
        binding.languageRecommendedTitle.setText(regionName.isEmpty()
                ? getString(R.string.karma_language_recommended)
                : getString(R.string.karma_language_recommended_for, regionName));
        fillGrid(binding.languageRecommendedGrid, recommended, true);
        fillGrid(binding.languageAllGrid, KarmaLanguageCatalog.remainingAfter(recommended), false);
        binding.languageSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Filtering runs after every edit, on the whole current text.
            @Override public void afterTextChanged(Editable s) { filter(s.toString()); }
        });
        // Starts with the overlay, retry and continue controls hidden.
        showProgress(false, false);
    }

    @Override
    public void onDestroy() {
        packManager.unregister();
        super.onDestroy();
    }

    /**
     * Pads the view by the system-bar insets and returns them unconsumed, so child views still
     * receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void fillGrid(GridLayout grid, List<KarmaLanguageCatalog.Entry> entries, boolean recommended) {
        // The padding is 12 dp in pixels, for example 36 at density 3.0. Margins are a third of
        // that, so 12 px each.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (KarmaLanguageCatalog.Entry entry : entries) {
            TextView option = new TextView(this);
            option.setText(entry.nativeName + "\n" + entry.englishName);
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding, padding, padding);
            option.setBackgroundResource(recommended
                    ? R.drawable.karma_language_card_recommended : R.drawable.karma_language_card);
            option.setContentDescription(getString(R.string.karma_language_accessibility,
                    entry.nativeName, entry.englishName));
            // filter and onOptionClicked both read the language tag from here.
            option.setTag(entry.tag);
            option.setOnClickListener(new LanguageClickListener(this, 2));
            // Together with width 0, a column weight of 1 makes the cells of a row share its width
            // equally.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.setMargins(padding / 3, padding / 3, padding / 3, padding / 3);
            grid.addView(option, params);
        }
    }

    /** Shows options whose English or native name contains the query, ignoring case. */
    private void filter(String query) {
        // Lowercasing in Locale.ROOT avoids locale-specific case rules such as the Turkish dotless
        // i.
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (GridLayout grid : new GridLayout[]{binding.languageRecommendedGrid, binding.languageAllGrid}) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View option = grid.getChildAt(i);
                KarmaLanguageCatalog.Entry entry = KarmaLanguageCatalog.find((String) option.getTag());
                // An empty query shows every option, and so does an option whose tag the catalog
                // cannot find.
                boolean match = q.isEmpty() || entry == null
                        || entry.englishName.toLowerCase(Locale.ROOT).contains(q)
                        || entry.nativeName.toLowerCase(Locale.ROOT).contains(q);
                option.setVisibility(match ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * (true, false) shows the spinner, (false, true) shows retry and continue, and (false, false)
     * hides the overlay.
     */
    private void showProgress(boolean preparing, boolean failed) {
        binding.languageProgressOverlay.setVisibility(preparing || failed ? View.VISIBLE : View.GONE);
        binding.languageProgress.setVisibility(preparing ? View.VISIBLE : View.GONE);
        binding.languageRetry.setVisibility(failed ? View.VISIBLE : View.GONE);
        binding.languageContinueFallback.setVisibility(failed ? View.VISIBLE : View.GONE);
        if (preparing) binding.languageProgressText.setText(R.string.karma_language_preparing);
        if (failed) binding.languageProgressText.setText(R.string.karma_language_download_failed);
    }

    /**
     * A language without a translated pack is remembered for names and regions, and the app
     * stays in its current language.
     */
    private void startPreparing(String tag) {
        // The tag is stored before either branch, so retry, continue and completeSelection always
        // see the latest choice.
        chosenTag = tag;
        // The false flag stores the choice without marking a download as pending. The screen then
        // moves on without a download.
        if (!KarmaLanguageCatalog.isPackReady(tag)) {
            KarmaLocaleManager.rememberSelection(this, tag, false);
            SafeToast.makeText(getApplicationContext(), R.string.karma_language_translation_pending,
                    Toast.LENGTH_SHORT).show();
            proceed();
            return;
        }
        // onOptionClicked ignores taps while this spinner is visible, so only one request runs at
        // a time.
        showProgress(true, false);
        packManager.request(tag, new LanguagePackCallback(this));
    }

    void onPackProgress(int done, int total) {
        // A total of 0 would divide by zero, and a screen that is finishing ignores late reports.
        if (isFinishing() || total <= 0) return;
        // Multiplying in long avoids int overflow for large sizes. For example, 5,000,000 of
        // 20,000,000 bytes gives 25, and the result is capped at 100.
        int percent = (int) Math.min(100L, 100L * done / total);
        binding.languageProgress.setIndeterminate(false);
        binding.languageProgress.setProgress(percent);
        binding.languageProgressText.setText(getString(R.string.karma_language_progress, percent));
    }

    void onPackFailed() {
        if (!isFinishing()) showProgress(false, true);
    }

    /** The pack is installed: the language is stored and applied, then the screen moves on. */
    void completeSelection() {
        // Callbacks can arrive after the screen has finished or been destroyed, and they have
        // nothing to apply without a chosen tag.
        if (isFinishing() || isDestroyed() || chosenTag.isEmpty()) return;
        KarmaLocaleManager.rememberSelection(this, chosenTag, false);
        KarmaLocaleManager.applyLocale(this, chosenTag);
        proceed();
    }

    private void proceed() {
        if (!settingsMode) {
            Intent home = new Intent(this, MyApplication.homeActivityClass());
            // CLEAR_TASK with NEW_TASK clears the back stack, so back from home does not return to
            // sign-in screens.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
        }
        finish();
    }

    static void onOptionClicked(LanguageSelectionActivity activity, View view) {
        // Taps are ignored while a pack is downloading.
        if (activity.binding.languageProgress.getVisibility() == View.VISIBLE) return;
        activity.startPreparing((String) view.getTag());
    }

    /**
     * Continues after a failed download: the choice is stored as pending, and MyApplication
     * fetches and applies the pack on a later start.
     */
    static void onNextClicked(LanguageSelectionActivity activity, View view) {
        if (activity.chosenTag.isEmpty()) {
            SafeToast.makeText(activity.getApplicationContext(), R.string.karma_language_not_selected,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The true flag marks the pack as still to fetch.
        KarmaLocaleManager.rememberSelection(activity, activity.chosenTag, true);
        SafeToast.makeText(activity.getApplicationContext(), R.string.karma_language_download_pending,
                Toast.LENGTH_SHORT).show();
        activity.proceed();
    }

    /** Settings go back unchanged; the first choice cannot be skipped, so back leaves the app. */
    static void onBackClicked(LanguageSelectionActivity activity, View view) {
        // The manager is unregistered before finish, so no pack callback reaches a screen that is
        // finishing.
        activity.packManager.unregister();
        activity.finish();
    }
}
