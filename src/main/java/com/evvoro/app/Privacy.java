/*
 * Shows the privacy policy as a list of sections built from two paired string arrays, under dark
 * system bars, with buttons for a privacy email and for account deletion. Toolbar navigation and
 * the system back gesture both go through navigateBack, which only finishes when the screen was
 * opened from onboarding and otherwise finishes or falls back to AboutUs. The deletion button's
 * listener gets a different argument depending on hasAccount. That check needs a stored login
 * status of "1" and a launch that did not come from onboarding. The static helpers receive the
 * activity as an explicit parameter.
 */
package com.evvoro.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.evvoro.app.databinding.ActivityPrivacyBinding;
import com.evvoro.app.databinding.ItemPrivacySectionBinding;

/**
 * The privacy policy, opened from onboarding (Splash) and from AboutUs. Besides the policy text it
 * offers a privacy email and account deletion: in the app for a signed-in user, on the public web
 * page for anyone without an account yet.
 */
public class Privacy extends AppCompatActivity {
    private ActivityPrivacyBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because the window and its decor are
        // created from the theme at that point.
        setTheme(R.style.PrivacyTheme);
        super.onCreate(savedInstanceState);
        // With edge-to-edge on, content draws behind the status and navigation bars, so the root
        // needs the insets listener installed below.
        EdgeToEdge.enable(this);
        binding = ActivityPrivacyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        applySystemBars();
        // requestApplyInsets forces a dispatch right away, so the listener runs for the current
        // insets instead of waiting for the next change.
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, new GenericCallbackForwarder(9));
        ViewCompat.requestApplyInsets(binding.main);

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(v -> navigateBack());
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { navigateBack(); }
        });
        populateSections();
        binding.privacyEmail.setOnClickListener(new PrivacyClickListener(this, 1));
        binding.privacyDeleteAccount.setOnClickListener(
                new PrivacyClickListener(this, hasAccount() ? 2 : 0));
    }

    private void applySystemBars() {
        // Both bars get the same plum colour. The light-appearance flags are switched off so the
        // bar icons are drawn light on the dark colour.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Pads the view by the system-bar insets on every side and returns the insets unconsumed, so
     * child views still receive them.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void navigateBack() {
        // From onboarding only this screen closes, so the policy dialog shows again.
        if (PolicyNavigation.isFromOnboarding(getIntent())) {
            finish();
        } else {
            BackNavigation.finishOrFallback(this, AboutUs.class);
        }
    }

    /** Titles and bodies are paired by index; bodies hold HTML. */
    private void populateSections() {
        String[] titles = getResources().getStringArray(R.array.karma_privacy_section_titles);
        String[] bodies = getResources().getStringArray(R.array.karma_privacy_section_bodies);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The loop stops at the shorter array, so an unpaired title or body is ignored: 5 titles
        // and 4 bodies give 4 sections.
        for (int i = 0; i < Math.min(titles.length, bodies.length); i++) {
            // The item is inflated against the container with attachToRoot false, so its layout
            // params come from that parent and addView below adds it exactly once.
            ItemPrivacySectionBinding item =
                    ItemPrivacySectionBinding.inflate(inflater, binding.privacySections, false);
            item.privacySectionTitle.setText(titles[i]);
            item.privacySectionBody.setText(HtmlCompat.fromHtml(bodies[i], HtmlCompat.FROM_HTML_MODE_LEGACY));
            binding.privacySections.addView(item.getRoot());
        }
    }

    private boolean hasAccount() {
        // The constant-first equals also copes with a missing or null value. A launch from
        // onboarding never counts as having an account, even when the login status is "1".
        return "1".equals(PreferenceManager.getDefaultSharedPreferences(this).getString("LOGIN_STATUS", ""))
                && !PolicyNavigation.isFromOnboarding(getIntent());
    }

    /** The public account-deletion page, for someone who has no account on this device. */
    static void openPolicy(Privacy privacy, View view) {
        try {
            // A missing browser or a SecurityException is caught and turned into a toast, so the
            // tap never crashes the screen.
            privacy.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KarmaEnvironment.PUBLIC_DELETION_URL)));
        } catch (ActivityNotFoundException | SecurityException e) {
            SafeToast.makeText(privacy.getApplicationContext(), R.string.karma_privacy_browser_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
    }

    static void emailPrivacy(Privacy privacy, View view) {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. Uri.fromParts encodes
        // the address as the scheme-specific part.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", privacy.getString(R.string.karma_about_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, privacy.getString(R.string.karma_privacy_email_subject));
        try {
            privacy.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            SafeToast.makeText(privacy.getApplicationContext(), R.string.karma_privacy_email_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
    }

    static void initDeleteAccount(Privacy privacy, View view) {
        // An explicit intent, so only the in-app DeleteAccount screen can handle it.
        privacy.startActivity(new Intent(privacy, DeleteAccount.class));
    }
}
