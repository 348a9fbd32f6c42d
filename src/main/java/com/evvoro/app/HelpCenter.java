package com.evvoro.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Customer Support screen.
 *
 * Interaction rules
 * ─────────────────
 * In-app call     → card is hidden; startInAppSupportCall() is not reachable from the UI.
 * Customer Care   → native ACTION_DIAL intent with the "customerCare" preference. Card is hidden when empty.
 * Email           → ACTION_SENDTO mailto intent to the address in R.string.karma_about_email.
 *
 * Recharge card is shown only when {@link PaymentMode#isRechargeAvailable} is true.
 *
 * Back navigation
 * ───────────────
 * Toolbar back arrow and device back both route through {@link BackNavigation#finishOrHome}.
 */
public class HelpCenter extends AppCompatActivity {

    private static final String DEFAULT_PHONE_NUMBER = "";
    private static final String SUPPORT_USER_ID      = "";
    private static final String PREF_CUSTOMER_CARE   = "customerCare";
    private static final String PREF_NEW_CALL_FLOW   = "NEW";

    /**
     * Guards startInAppSupportCall against repeated taps. Only the call that flips it from false
     * to true goes on. It is reset only when no call screen was launched.
     */
    private final AtomicBoolean startingSupportCall = new AtomicBoolean(false);
    // Customer care number read from preferences; when empty the phone card is hidden.
    private String phoneNumber = DEFAULT_PHONE_NUMBER;

    // --- Edge-to-Edge System Bar Configuration ---

    private void applySystemBarAppearance() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Returns the insets unconsumed, so child views still receive them after the root is padded.
     */
    static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Pad the root by the system-bar insets on every edge.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply the Help Center theme before inflating the class-specific layout.
        setTheme(R.style.HelpCenterTheme);
        super.onCreate(savedInstanceState);
        // Edge-to-edge is enabled before the content is set, so the layout draws behind the system
        // bars. The insets listener below pads it back into view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help_center);
        // Runs after EdgeToEdge.enable, so these bar colours replace the ones it set. Light
        // appearance is off, so the bar icons stay light on the plum background.
        applySystemBarAppearance();

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, HelpCenter::applyInsets);
        // The listener is attached after the first layout pass may already have been requested, so
        // an inset dispatch is asked for explicitly.
        ViewCompat.requestApplyInsets(findViewById(R.id.main));

        Toolbar toolbar = (Toolbar) findViewById(R.id.helpcenter);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new HelpCenterClickListener(this, 0));

        String customerCare = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_CUSTOMER_CARE, DEFAULT_PHONE_NUMBER);
        // A stored value that is null, blank or only whitespace keeps the empty default, which
        // hides the phone card. Any other value is stored trimmed, so " 12345 " becomes "12345".
        if (customerCare != null && !customerCare.trim().isEmpty()) {
            phoneNumber = customerCare.trim();
        }

        View phoneCallCard      = findViewById(R.id.help_phone_call);
        TextView phoneDetail    = (TextView) findViewById(R.id.help_phone_detail);

        if (phoneNumber.isEmpty()) {
            // Hide the card entirely instead of showing a disabled state.
            phoneCallCard.setVisibility(View.GONE);
        } else {
            phoneDetail.setText(getString(R.string.karma_help_phone_detail, phoneNumber));
            phoneCallCard.setOnClickListener(new HelpCenterClickListener(this, 1));
        }

        // The in-app call card is hidden whatever the preferences hold.
        findViewById(R.id.help_in_app_call).setVisibility(View.GONE);

        // Email is always available.
        findViewById(R.id.help_email).setOnClickListener(new HelpCenterClickListener(this, 2));

        View rechargeHeading = findViewById(R.id.help_recharge_heading);
        View rechargeCard    = findViewById(R.id.help_recharge_video);
        // The heading and the card are hidden together, so no heading is left without its card.
        // The click handler is attached only when the card is shown.
        if (!PaymentMode.isRechargeAvailable(this)) {
            rechargeHeading.setVisibility(View.GONE);
            rechargeCard.setVisibility(View.GONE);
        } else {
            rechargeCard.setOnClickListener(new HelpCenterClickListener(this, 3));
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    /** Opens the customer care number in the device dialer. */
    void openPhoneSupport() {
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#'
        // are escaped rather than read as a URI fragment.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException dialerUnavailable) {
            SafeToast.makeText(getApplicationContext(),
                    getString(R.string.karma_help_phone_app_unavailable, phoneNumber),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts an internal support call only after the support user and the call flow
     * preference are present. The flag prevents another tap from starting a second
     * launch while the first one is still in progress.
     */
    private void startInAppSupportCall() {
        if (!startingSupportCall.compareAndSet(false, true)) {
            return;
        }
        // Decides in the finally block whether the re-entry flag is released. After a successful
        // launch the screen finishes, so the flag stays set.
        boolean launched = false;
        try {
            // Only one call may run at a time.
            if (MyApplication.hasValidRunningCall()) {
                showMessage(R.string.karma_help_already_in_call);
                return;
            }

            Person support = DatabaseHandler.getInstance(getApplicationContext())
                    .getPerson(Integer.parseInt(SUPPORT_USER_ID));
            if (support == null) {
                showMessage(R.string.karma_help_call_unavailable);
                return;
            }
            // "0".equals is null-safe. An availability of null or any value other than "0" lets
            // the call go ahead.
            if ("0".equals(support.get_availability())) {
                showMessage(R.string.karma_help_support_busy);
                return;
            }

            String selectedCallMethod = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString(PREF_NEW_CALL_FLOW, DEFAULT_PHONE_NUMBER);
            if (selectedCallMethod == null || selectedCallMethod.trim().isEmpty()) {
                // Without a call flow the call cannot be started.
                showMessage(R.string.karma_help_call_unavailable);
                return;
            }

            Intent callIntent = new Intent(this, CallActivityDeep.class);
            // With CLEAR_TOP, an existing CallActivityDeep in the task is reused and the
            // activities above it are cleared.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callIntent.putExtra("peerid", SUPPORT_USER_ID);
            callIntent.putExtra("uac", "1");
            callIntent.putExtra("video", "0"); // Customer Support starts as an audio-only call.
            startActivity(callIntent);
            launched = true;
            // Finishes after starting the call, so this screen is not left under the call.
            finish();
        } catch (Throwable launchFailed) {
            showMessage(R.string.karma_help_call_open_failed);
        } finally {
            if (!launched) {
                startingSupportCall.set(false);
            }
        }
    }

    /** Opens the recharge instructions screen. */
    void handleRechargeClick(View view) {
        startActivity(new Intent(this, HowToRecharge.class));
    }

    /** Opens a pre-addressed support draft so the user can add details before sending. */
    void openSupportEmail() {
        // SENDTO with a mailto URI limits the handlers to email apps. Only the recipient and
        // subject are prefilled.
        Intent intent = new Intent(
                Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.karma_about_email), null));
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.karma_help_email_subject));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException noMailClient) {
            showMessage(R.string.karma_help_email_app_unavailable);
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity, which may
     * already be finishing.
     */
    private void showMessage(@StringRes int messageResId) {
        SafeToast.makeText(getApplicationContext(),
                messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the screen through {@link BackNavigation#finishOrHome}.
     */
    void navigateBack() {
        BackNavigation.finishOrHome(this);
    }
}
