/*
 * Runs a one-screen account signup. On creation it lays out the screen edge-to-edge and starts a
 * location flow: a disclosure dialog shown at most once, a permission request, a device-settings
 * check, then a single high-accuracy fix that fills latitude and longitude and sets active to 1.
 * When the continue button calls loginimei, the name is screened and a JSON POST is built with the
 * name, country, coordinates, location status, ABI, app version and ANDROID_ID, then sent through
 * the shared Volley queue under a tag that onDestroy cancels. The response handler checks the
 * token and user id and writes every profile key through one committed editor. It then calls the
 * post-login registration hook, shows a two-second dialog and starts either language selection or
 * home on a cleared task. oneacc blocks a second submit until failSignup resets it.
 */
package com.evvoro.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ImeiLogin extends AppCompatActivity {

    /**
     * Key under which the server token is stored in the default shared preferences. It is public,
     * so other classes can read the same key.
     */
    public final static String TOKEN_1 = "TOKEN_1";
    /**
     * Set on the signup request and passed to cancelAll in onDestroy. The two uses must stay
     * equal, or in-flight requests are not cancelled.
     */
    private static final String VOLLEY_TAG = "ImeiLogin";
    /**
     * The retry policy allows zero retries, so this is the whole wait before the Volley error path
     * runs.
     */
    private static final int SIGNUP_TIMEOUT_MS = 10_000;
    /**
     * Written true just before the disclosure dialog shows, so the dialog appears at most once
     * while the preferences last. It also decides whether currentBonusLocationStatus reports
     * denied or unavailable.
     */
    private static final String PREF_BONUS_LOCATION_PROMPTED = "bonus_location_prompted_v1";
    /**
     * currentBonusLocationStatus picks one of these four values, and it is sent as
     * bonus_location_status.
     */
    private static final String BONUS_LOCATION_PRECISE = "precise";
    private static final String BONUS_LOCATION_APPROXIMATE = "approximate";
    private static final String BONUS_LOCATION_UNAVAILABLE = "unavailable";
    private static final String BONUS_LOCATION_DENIED = "denied";

    /**
     * Main-looper handler for both the 6 second location cancel and the 2 second proceed.
     * onDestroy removes all of its callbacks.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field instance so that showCongratulationAndProceed can remove a pending post of
     * it before posting it again.
     */
    private final Runnable proceedRunnable = () -> {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        safeDismissDialog();
        goToHome();
    };

    public ProgressBar pb;
    SharedPreferences sharedpreferences_1;
    String new_gender = "";
    public TextInputEditText tiet;
    /**
     * Becomes 1 only after a non-null location fix. While it is 0, loginimei overwrites both
     * coordinates with 0.0 before sending.
     */
    int active = 0;
    /**
     * Submit latch. loginimei sets it to 1 and only failSignup sets it back to 0, so a successful
     * signup leaves it at 1 and the button cannot send again.
     */
    public int oneacc = 0;
    public String user_id;
    String LOGIN_STATUS = "LOGIN_STATUS";
    public String username = "anonymous";
    /**
     * Stays empty until loginimei defaults it to "India". It is also the fallback when the
     * response has no country.
     */
    String country = "";
    double latitude = 0;
    double longitude = 0;
    String armversion = safePrimaryAbi();
    /**
     * Holds only the congratulation dialog. safeDismissDialog sets it back to null.
     */
    AlertDialog dialog;
    private AppCompatButton continueButton;

    private FusedLocationProviderClient fused;
    /**
     * A fresh source is created for each fetch. The 6 second timer and onDestroy cancel whichever
     * source is current at that time.
     */
    private CancellationTokenSource locCts;

    /**
     * Apply the brand palette to system bars.
     */
    private void applySystemBars() {
        // Both bars get the same color. Passing false for light appearance makes the bar icons
        // draw light, for a dark background.
        int plum = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(plum);
        getWindow().setNavigationBarColor(plum);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(
                getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply Karma theme for runtime
        setTheme(R.style.ImeiLoginTheme);
        // setTheme above runs before super.onCreate, so the theme is in place before any view is
        // inflated.
        super.onCreate(savedInstanceState);

        // Enable edge-to-edge; insets applied to the backdrop view below
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_imei_login);
        applySystemBars();

        // Apply window insets to R.id.main (backdrop view) so content respects the system bars
        final View mainView = findViewById(R.id.main);
        // The backdrop is padded by the system bar insets on every insets pass. requestApplyInsets
        // triggers the first pass right away.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, ImeiLogin::applyWindowInsetPadding);
        ViewCompat.requestApplyInsets(mainView);

        tiet = findViewById(R.id.imeiusername);
        pb = findViewById(R.id.progressbarlogin);
        continueButton = findViewById(R.id.buttonlogin);
        // Sets the idle button text and enables the input before any request can start.
        setSignupLoading(false);
        fused = LocationServices.getFusedLocationProviderClient(this);
        // The location flow starts at creation, so a fix may arrive before the user taps continue.
        // If the user taps first, active is still 0 and 0.0/0.0 is sent.
        ensureLocationReady();
    }

    /**
     * There are three routes. If fine permission is granted, the settings check runs. If it is not
     * granted but the user was already prompted, active stays 0 and no dialog shows. Otherwise the
     * disclosure dialog shows. Because of the prompted flag, a user who declined once is not asked
     * again from here.
     */
    private void ensureLocationReady() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            checkSettingsAndFetchOnce();
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean(PREF_BONUS_LOCATION_PROMPTED, false)) {
                active = 0;
                return;
            }
            showLocationBonusMessageThenRequest();
        }
    }

    /**
     * The flag is stored before the dialog shows, so dismissing it by back or outside touch also
     * counts as prompted. Cancelling it leaves active unchanged.
     */
    private void showLocationBonusMessageThenRequest() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean(PREF_BONUS_LOCATION_PROMPTED, true)
                .apply();
        new AlertDialog.Builder(this)
                .setTitle(R.string.karma_onboarding_location_title)
                .setMessage(R.string.karma_onboarding_location_disclosure)
                .setPositiveButton(R.string.karma_onboarding_location_share,
                        new ImeiClickForwarder(this, 0))
                .setNegativeButton(R.string.karma_onboarding_location_not_now,
                        new ImeiClickForwarder(this, 1))
                .setCancelable(true)
                .show();
    }

    /**
     * Both fine and coarse location are requested. The code 12333 is the value
     * onRequestPermissionsResult tests for, and that method checks only fine permission.
     */
    void handleShareClicked(DialogInterface dialog, int which) {
        PermissionManager.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                12333
        );
    }

    /**
     * Declining only clears active. The prompted flag is already stored, so the dialog does not
     * come back.
     */
    void handleNotNowClicked(DialogInterface dialog, int which) {
        active = 0;
    }

    /* ---------------- Location flow ---------------- */

    // STEP 1: check device settings, then fetch once
    private void checkSettingsAndFetchOnce() {
        // The settings check uses high-accuracy parameters with a 10 s interval and a 5 s minimum,
        // even though only one fix is fetched afterwards.
        LocationRequest oneShot = buildOneShotHighAccRequest();
        LocationSettingsRequest.Builder reqs = new LocationSettingsRequest.Builder();
        if (oneShot != null) reqs.addLocationRequest(oneShot);

        LocationSettingsRequest settingsReq = reqs.build();
        SettingsClient client = LocationServices.getSettingsClient(this);

        client.checkLocationSettings(settingsReq)
                .addOnSuccessListener(new ImeiLocationListener(this, 1))
                .addOnFailureListener(new ImeiLocationListener(this, 2));
    }

    /**
     * Build a one-shot high-accuracy request that works across old/new Play Services.
     * Tries the builder first, then falls back to the legacy static factory when needed.
     */
    private LocationRequest buildOneShotHighAccRequest() {
        int highAccuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
        LocationRequest req;

        // Catching Throwable rather than Exception lets a linkage error from a missing Builder
        // class reach the legacy factory below.
        try {
            req = new LocationRequest.Builder(highAccuracy, 10_000L)
                    .setMinUpdateIntervalMillis(5_000L)
                    .build();
            return req;

        } catch (Throwable tClass) {
            // Legacy static factory path
            //noinspection deprecation
            req = LocationRequest.create()
                    .setInterval(10_000L)
                    .setFastestInterval(5_000L)
                    .setPriority(highAccuracy);
            return req;
        }
    }

    /**
     * These public static forwarders let code outside this class reach the private handlers, with
     * the activity passed in explicitly.
     */
    public static void onLocationSettingsSuccess(ImeiLogin activity, LocationSettingsResponse res) {
        activity.handleSettingsSuccess(res);
    }

    private void handleSettingsSuccess(LocationSettingsResponse res) {
        // STEP 2: single current location fix
        fetchCurrentLocation();
    }

    public static void onLocationSettingsFailure(ImeiLogin activity, Exception e) {
        activity.handleSettingsFailure(e);
    }

    /**
     * Only a ResolvableApiException that has a resolution launches the system settings prompt, and
     * its result comes back through onActivityResult with REQUEST_CHECK_SETTINGS. A resolvable
     * error without a resolution leaves active untouched. Any other exception sets active to 0.
     */
    private void handleSettingsFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                Status st = ((ResolvableApiException) e).getStatus();
                if (st.hasResolution()) {
                    Bundle bOpts = null;
                    // From API 34 the resolution's background activity start has to be allowed
                    // through ActivityOptions. Older versions pass null options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        bOpts = ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle();
                    }
                    startIntentSenderForResult(
                            st.getResolution().getIntentSender(), REQUEST_CHECK_SETTINGS, null, 0, 0, 0, bOpts
                    );
                }
            } catch (IntentSender.SendIntentException ignore) {
            }
        } else {
            active = 0;
        }
    }

    /**
     * onActivityResult checks for this same value to recognise the settings prompt's result.
     */
    private static final int REQUEST_CHECK_SETTINGS = 22334;

    @SuppressLint("MissingPermission")
    private void fetchCurrentLocation() {
        // If permission somehow revoked, bail gracefully
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            active = 0;
            return;
        }

        // Cancels any earlier fetch before its source is replaced, so only one fetch holds the
        // current token.
        if (locCts != null) locCts.cancel();
        locCts = new CancellationTokenSource();

        // The timer reads locCts when it fires, so after 6 s it cancels whichever source is
        // current at that moment.
        uiHandler.postDelayed(() -> cancelPendingLocation(ImeiLogin.this), 6000);
        fused.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, locCts.getToken())
                .addOnSuccessListener(new ImeiLocationListener(ImeiLogin.this, 0))
                .addOnFailureListener(new ImeiLocationListener(ImeiLogin.this, 0));
    }

    public static void cancelPendingLocation(ImeiLogin activity) {
        activity.cancelLocationRequest();
    }

    private void cancelLocationRequest() {
        // Skips the call when cancellation was already requested on the current token.
        if (locCts != null && !locCts.getToken().isCancellationRequested()) {
            locCts.cancel();
        }
    }

    public static void onCurrentLocationReceived(ImeiLogin activity, Location loc) {
        activity.handleLocationReceived(loc);
    }

    /**
     * A null location leaves active and both coordinates as they were. A non-null fix overwrites
     * both coordinates.
     */
    private void handleLocationReceived(Location loc) {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        if (loc != null) {
            active = 1;               // treat as "location available"
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
    }

    public static void onCurrentLocationFailure(ImeiLogin activity, Exception e) {
        activity.handleLocationFailure(e);
    }

    private void handleLocationFailure(Exception e) {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        active = 0; // signup still proceeds without location
    }

    /* ---------------- Permission callback ---------------- */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only fine permission counts here. If the user grants only coarse, this branch treats it
        // as no location and shows the toast, while currentBonusLocationStatus will still report
        // approximate.
        if (requestCode == 12333) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                checkSettingsAndFetchOnce();
            } else {
                active = 0; // continue with fields; no location
                SafeToast.makeText(this, R.string.karma_onboarding_location_not_shared, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK repeats the check. If the user cancels the settings prompt, active is
        // unchanged and no further prompt follows.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // User enabled location/GPS; continue
                checkSettingsAndFetchOnce();
            }
        }
    }

    public static void onLoginResponse(ImeiLogin activity, SharedPreferences.Editor editor, JSONObject response) {
        activity.handleLoginResponse(editor, response);
    }

    /**
     * The response must pass three checks in order: message equals "ok" ignoring case, the token
     * is non-empty after trimming, and the user id passes KarmaEnvironment.isAllowedUserId. If any
     * check fails, failSignup shows the generic error. For example, {"message":"OK","token":" abc
     * "} passes the first check and stores "abc" if the id is allowed.
     */
    private void handleLoginResponse(SharedPreferences.Editor editor, JSONObject response) {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        try {
            String message = response.optString("message", "");
            if (!"ok".equalsIgnoreCase(message)) {
                failSignup(R.string.karma_legacy_something_went_wrong_try_again_later);
                return;
            }

            String token = response.optString("token", "").trim();
            // The field is assigned before it is validated, so a rejected id still stays in
            // user_id.
            user_id = response.optString("user_id", "").trim();
            if (token.isEmpty() || !KarmaEnvironment.isAllowedUserId(user_id)) {
                failSignup(R.string.karma_legacy_something_went_wrong_try_again_later);
                return;
            }

            String city = response.optString("city", "");
            // Country, profile name and gender fall back to the values sent with the request. A
            // blank profile name also falls back to the sent username.
            String respCountry = response.optString("country", country);
            boolean recoveredExisting = response.optBoolean("recovered_existing", false);
            String profileName = response.optString("profile_name", username).trim();
            if (profileName.isEmpty()) {
                profileName = username;
            }
            String gender = response.optString("gender", new_gender);
            // True when the key is absent. When present, only a boolean true or the string "true"
            // gives true. For example, {} gives true, and {"bonus_awarded":"yes"} gives false.
            boolean bonusAwarded = !response.has("bonus_awarded") || response.optBoolean("bonus_awarded", false);
            String bonusAmount = response.optString("bonus_amount", "");
            String video = response.optBoolean("video_enabled", false) ? "1" : "0";
            boolean isAgent = response.optBoolean("is_agent", false);
            boolean isCreator = response.optBoolean("is_creator", false);

            // Every key is written through the one editor passed in from loginimei. commit is
            // synchronous, so the next activity reads the new values, and a false return is
            // treated as a failure.
            editor.putString(TOKEN_1, token);
            editor.putString(LOGIN_STATUS, "1");
            editor.putString("USER_ID", user_id);
            editor.putString("PROFILE_NAME", profileName);
            editor.putString("MY_GENDER", gender);
            editor.putBoolean("MY_GENDER_VERIFIED", response.optBoolean("gender_verified", false));
            editor.putBoolean("MY_IS_CREATOR", isCreator);
            editor.putString("MY_CITY", city);
            editor.putString("MY_COUNTRY", respCountry);
            editor.putString("Armversion", armversion);
            editor.putString("APP_VERSION", MyApplication.appversion);
            editor.putString("logout", "0");
            editor.putBoolean("IS_AGENT", isAgent);
            editor.putBoolean("AGENT_ACCESS_KNOWN", true);
            editor.putString("PROFILE_PIC",
                    response.optString("profile_image_url", ProfileImages.publicAvatarUrl(user_id)));
            // These four keys are written only for a recovered account. For a new account they
            // keep whatever value the preferences already held.
            if (recoveredExisting) {
                editor.putString("MY_RATING", response.optString("rating", "0"));
                editor.putString("MY_STATUS", response.optString("status", ""));
                editor.putString("CALL_RATE", response.optString("call_rate", ""));
                editor.putString("FACE_SWAP_ENABLED",
                        response.optBoolean("face_swap_enabled", false) ? "1" : "0");
            }
            editor.putString("video", video);
            // Removed on every successful signup, so values from an earlier account on this device
            // do not carry over.
            editor.remove("VID");
            editor.remove("MY_AGE");
            editor.remove("MY_RELIGION");
            editor.remove("JOB");
            editor.remove("DEEP");

            if (!editor.commit()) {
                failSignup(R.string.karma_legacy_something_went_wrong_try_again_later);
                return;
            }
            // Runs only after the commit succeeded, so the hook sees the new token and user id.
            KarmaFcmRegistration.registerAfterLogin(this);
            setSignupLoading(false);
            showCongratulationAndProceed(bonusAwarded, bonusAmount, recoveredExisting);
        } catch (Exception e) {
            failSignup(R.string.karma_legacy_something_went_wrong_try_again_later);
        }
    }

    /**
     * Unlocks the form and clears the submit latch so the user can try again. The toast is skipped
     * once the activity is finishing.
     */
    private void failSignup(int messageRes) {
        setSignupLoading(false);
        oneacc = 0;
        if (!isActivityFinishingOrDestroyed()) {
            SafeToast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each view is null-checked, so the method does nothing harmful if the layout lacks one of the
     * ids. While loading, the button shows the creating-account text and both controls are
     * disabled.
     */
    private void setSignupLoading(boolean loading) {
        if (pb != null) {
            pb.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (continueButton != null) {
            continueButton.setEnabled(!loading);
            continueButton.setText(loading
                    ? R.string.karma_onboarding_creating_account
                    : R.string.karma_onboarding_continue);
        }
        if (tiet != null) {
            tiet.setEnabled(!loading);
        }
    }

    /**
     * Removes any pending proceed and any earlier dialog first, so repeated calls leave a single
     * timer and a single dialog.
     */
    private void showCongratulationAndProceed(boolean bonusAwarded, String bonusAmount,
                                              boolean recoveredExisting) {
        uiHandler.removeCallbacks(proceedRunnable);
        safeDismissDialog();
        if (isActivityFinishingOrDestroyed()) {
            goToHome();
            return;
        }

        // The null root is used because the dialog supplies the parent for this view.
        View v1 = LayoutInflater.from(this).inflate(R.layout.congratulation_dailog, null);
        final TextView top = v1.findViewById(R.id.top);
        final TextView two = v1.findViewById(R.id.two);
        final TextView three = v1.findViewById(R.id.three);
        // A missing text view in the layout skips its text rather than throwing.
        if (top != null) {
            top.setText(recoveredExisting
                    ? R.string.karma_onboarding_recovered_title
                    : R.string.karma_onboarding_success_title);
        }
        if (two != null) {
            two.setText(bonusAwarded
                    ? R.string.karma_onboarding_success_bonus
                    : R.string.karma_onboarding_success_welcome);
        }
        if (three != null) {
            three.setText(R.string.karma_onboarding_success_opening);
        }

        // The dialog cannot be cancelled, so back cannot close it before proceedRunnable dismisses
        // it and navigates after 2 s.
        dialog = new AlertDialog.Builder(this)
                .setView(v1)
                .setCancelable(false)
                .create();
        // If show throws, navigation happens at once and no timer is posted.
        try {
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        } catch (Throwable ignored) {
            // The dialog could not be shown; go home instead of waiting.
            goToHome();
            return;
        }

        uiHandler.postDelayed(proceedRunnable, 2000);
    }

    public static void proceedToHome(ImeiLogin activity) {
        activity.goToHome();
    }

    /**
     * Goes to language selection when KarmaLocaleManager reports an initial selection is needed,
     * passing the MY_CITY just committed as region. Otherwise it opens the home class with
     * logincount "1". NEW_TASK with CLEAR_TASK removes this screen from the back stack.
     */
    private void goToHome() {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        Intent i;
        if (KarmaLocaleManager.needsInitialSelection(this)) {
            i = new Intent(this, LanguageSelectionActivity.class);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            i.putExtra("region", sharedPreferences.getString("MY_CITY", ""));
        } else {
            i = new Intent(this, MyApplication.homeActivityClass());
            i.putExtra("logincount", "1");
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public static boolean isActivityFinishing(ImeiLogin activity) {
        return activity.isActivityFinishingOrDestroyed();
    }

    /**
     * isFinishing covers a finish() already requested, and isDestroyed covers the time after
     * onDestroy. Every async callback checks both before touching views.
     */
    private boolean isActivityFinishingOrDestroyed() {
        if (isFinishing()) {
            return true;
        }
        return isDestroyed();
    }

    public static void dismissDialogSafely(ImeiLogin activity) {
        activity.safeDismissDialog();
    }

    /**
     * finally clears the reference even when dismiss throws, so a broken dialog is not retried.
     */
    private void safeDismissDialog() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Throwable ignored) {
            } finally {
                dialog = null;
            }
        }
    }


    /**
     * Any Volley error, timeouts included, shows the connection-error toast and unlocks the form.
     */
    private void handleLoginError(VolleyError error) {
        if (isActivityFinishingOrDestroyed()) {
            return;
        }
        failSignup(R.string.karma_legacy_connection_error);
    }

    /**
     * Keeps views clear of the system bars on edge-to-edge layouts.
     */
    public static WindowInsetsCompat applyWindowInsetPadding(View view, WindowInsetsCompat windowInsets) {
        // Padding is set to exactly the system bar insets on each pass. The insets are returned
        // unconsumed, so child views still receive them.
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return windowInsets;
    }

    public static void onLoginErrorResponse(ImeiLogin activity, VolleyError error) {
        activity.handleLoginError(error);
    }

    /**
     * Profanity gate for account names.
     *
     * <p>Multi-word risky terms are matched as a whole phrase only; single-word terms are
     * matched inside each word of the name.</p>
     */
    public boolean checkvulgar(String message) {
        // Matching is by substring after lower-casing. Every single-word entry is searched for
        // inside each whitespace-separated word, so "alex99" is a hit on "9". Entries that contain
        // a space are searched for in the whole trimmed name. A null or blank name returns false.
        String[] bad =
                {"gandu", "gaand", "kutta", "phuddi", "faad", "fad", "do", "meri", "chut", "land",
                        "landchati", "lauda", "cock", "madarchod", "behenchod", "madarchod",
                        "madar", "behen", "fuck", "penis", "cunt", "pussy", "gand", "bhabhi",
                        "housewife", "playboy", "sex", "bhosda", "bur", "lavda", "lora", "lawda",
                        "laura", "bur", "cunt", "chod", "maar", "chud", "devar", "marvana",
                        "chuchi", "mamma", "hoth", "choosna", "guda", "hasthmaithun",
                        "masturbate", "incest", "bdsk", "auntfucker", "brotherfucker",
                        "cousinfucker", "daughterfucker", "fatherfucker", "nephewfucker",
                        "niecefucker", "backchodi mat kro", "condom", "harami", "sibling fucker",
                        "sisterfucker", "sonfucker", "unclefucker", "betichod", "burchati", "1",
                        "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        String normalized = message == null ? "" : message.toLowerCase(Locale.US).trim();
        if (normalized.isEmpty()) return false;
        // The string is trimmed before the split on runs of whitespace, so no empty tokens reach
        // the inner loop.
        for (String token : normalized.split("\\s+")) {
            for (String risky : bad) {
                boolean hit = risky.indexOf(' ') >= 0 ? normalized.contains(risky) : token.contains(risky);
                if (hit) return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public void loginimei(View v) {
        // Returns without doing anything while a submit is in flight or after a success.
        if (isActivityFinishingOrDestroyed() || oneacc == 1) {
            return;
        }

        oneacc = 1;
        // Keep proceeding even if the user denied permissions or location is off.
        if (active == 0) {
            latitude = 0.0;
            longitude = 0.0;
        }

        if (country.trim().isEmpty()) {
            country = "India";
        }

        String username2 = "";
        // Any failure while reading the field leaves username2 empty, and it later becomes
        // "Anonymous".
        try {
            CharSequence em;
            if (tiet != null && tiet.getText() != null) {
                em = tiet.getText();
            } else {
                em = "";
            }
            if (em != null) {
                username2 = em.toString().trim();
            } else {
                username2 = "";
            }
        } catch (Exception ignored) {
        }

        sharedpreferences_1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = sharedpreferences_1.edit();
        Map<String, String> params = new HashMap<>();

        // Client-side sanity only.
        if (checkvulgar(username2)) {
            username = "Anonymous";
            SafeToast.makeText(this, R.string.karma_onboarding_name_skipped, Toast.LENGTH_SHORT).show();
        } else {
            if (username2.isEmpty()) {
                username2 = "Anonymous";
            }
            username = username2;
        }
        // The form locks here, before the ANDROID_ID check. failSignup in that branch undoes the
        // lock.
        setSignupLoading(true);

        params.put("username", username);
        params.put("country", country);
        params.put("gender", new_gender);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("bonus_location_status", currentBonusLocationStatus());
        params.put("armversion", armversion);
        params.put("appversion", MyApplication.appversion);

        String android_id;
        try {
            // A missing or blank ANDROID_ID stops the signup before any request is built.
            // failSignup then resets the latch.
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id != null) {
                android_id = android_id.trim();
            } else {
                android_id = "";
            }
        } catch (Exception e) {
            android_id = "";
        }
        if (android_id.isEmpty()) {
            failSignup(R.string.karma_legacy_exception_in_getphone);
            return;
        }
        params.put("android_id", android_id);

        // Every value in the map is a string, so the coordinates go out as text such as "0.0".
        JSONObject parameters = new JSONObject(params);
        String url = "https://api.example-app.example/createacc/createaccand10/";
        // The editor created above is carried into the response handler and written only there.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, parameters,
                response -> ImeiLogin.onLoginResponse(ImeiLogin.this, editor, response),
                new ImeiLocationListener(ImeiLogin.this, 0));
        jsonRequest.setTag(VOLLEY_TAG);
        jsonRequest.setShouldCache(false);
        // A 10 s timeout, zero retries and a backoff multiplier of 1 give a single attempt, so
        // Volley never sends the create call twice.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                SIGNUP_TIMEOUT_MS,
                0,
                1f));
        // onDestroy looks up the same singleton queue to cancel requests by tag.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    @Override
    public void onDestroy() {
        // Cancel in-flight signup requests so Volley listeners cannot fire against a dead Activity.
        try {
            // The same queue the request was added to, so cancelAll with the tag reaches the
            // signup request.
            RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
            if (queue != null) {
                queue.cancelAll(VOLLEY_TAG);
            }
        } catch (Throwable ignored) {
        }
        if (locCts != null) {
            locCts.cancel();
            locCts = null;
        }
        // Passing null removes every pending callback on this handler, including proceedRunnable
        // and the 6 s location cancel.
        uiHandler.removeCallbacksAndMessages(null);
        safeDismissDialog();
        super.onDestroy();
    }

    /**
     * Fine permission with a real fix gives precise. Fine permission without a fix, for example
     * 0.0/0.0, gives unavailable. Coarse only gives approximate. With neither permission, the
     * result is denied once the disclosure dialog was shown, and unavailable otherwise.
     */
    private String currentBonusLocationStatus() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return hasValidCoordinate() ? BONUS_LOCATION_PRECISE : BONUS_LOCATION_UNAVAILABLE;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return BONUS_LOCATION_APPROXIMATE;
        }
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(PREF_BONUS_LOCATION_PROMPTED, false)
                ? BONUS_LOCATION_DENIED
                : BONUS_LOCATION_UNAVAILABLE;
    }

    /**
     * Checks the latitude and longitude ranges and also rejects exactly 0.0/0.0, which is the
     * value loginimei writes when active is 0.
     */
    private boolean hasValidCoordinate() {
        return latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0
                && !(latitude == 0.0 && longitude == 0.0);
    }

    /**
     * Modern Android exposes supported ABIs as an array. Access it defensively and fall back
     * to an empty string.
     */
    private static String safePrimaryAbi() {
        // The first entry of SUPPORTED_ABIS is the device's most preferred ABI. Any failure here
        // returns an empty string.
        try {
            if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                    && Build.SUPPORTED_ABIS[0] != null) {
                return Build.SUPPORTED_ABIS[0];
            }
        } catch (Throwable ignored) {
        }
        return "";
    }
}
