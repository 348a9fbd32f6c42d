/*
 * Runs the first screen: it shows a policy agreement dialog, optionally asks for location and a
 * single location fix, then posts a device lookup to the server and sends the user to sign-up or,
 * for a known account, stores the returned profile and opens the next screen. Control flows agree
 * click, then location disclosure, permission, settings check or fix, then sendDeviceInfoToServer,
 * performDeviceLookup, and finally onDeviceLookupResponse or onDeviceLookupError. The flags
 * navigationStarted, lookupInFlight and lookupRetryScheduled are shared by these paths so that
 * only one request is pending and only one navigation happens. onStop cancels pending work and
 * remembers it, and onResume sends the lookup again.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    private static final String TAG = "Splash";
    private static final String VOLLEY_TAG = "SPLASH_REQ";
    private SharedPreferences sp;

    /**
     * Preference key for the server token; performDeviceLookup sends its trimmed value back as
     * hiddentoken when non-empty, and handleOldUser overwrites it.
     */
    public static final String TOKEN_1 = "TOKEN_1";
    private static final String LOGIN_STATUS = "LOGIN_STATUS";

    private static final String BONUS_LOCATION_PRECISE = "precise";
    private static final String BONUS_LOCATION_APPROXIMATE = "approximate";
    private static final String BONUS_LOCATION_DENIED = "denied";
    private static final String BONUS_LOCATION_UNAVAILABLE = "unavailable";
    /**
     * Set to true when the location disclosure is first shown, so a later lack of both permissions
     * reports "denied" instead of "unavailable".
     */
    private static final String PREF_BONUS_LOCATION_PROMPTED = "bonus_location_prompted_v1";
    private static final int REQUEST_LOCATION_PERMISSION = 1231;
    private static final int REQUEST_CHECK_SETTINGS = 3333;

    private final String cpuVersion;
    /**
     * Both stay 0.0 until a fix arrives; hasValidCoordinate treats the exact pair (0.0, 0.0) as no
     * fix.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Set once by openSignup; every lookup entry point returns early when it is set, so at most
     * one sign-up navigation starts.
     */
    private boolean navigationStarted;
    /**
     * True from the moment a request is queued until its response, its error, or onStop; blocks a
     * second concurrent request.
     */
    private boolean lookupInFlight;
    private boolean lookupRetryScheduled;
    /**
     * Counts requests since the last sendDeviceInfoToServer reset and is passed to
     * DeviceLookupRetryPolicy to decide whether another retry is allowed.
     */
    private int lookupAttempts;
    /**
     * Set in onStop when a lookup or a retry was pending, so onResume can send it again.
     */
    private boolean lookupPendingOnStop;
    private final Handler lookupHandler = new Handler(Looper.getMainLooper());
    private final Runnable lookupRetryRunnable = new SplashRunnable2(this, 0);

    private FusedLocationProviderClient fusedLocationClient;
    private CancellationTokenSource locCts;
    private AlertDialog progressDialog;
    private AlertDialog policyDialog;
    private boolean policyDocumentOpen;

    /**
     * Static, so the time of the last back press outlives a single instance of the screen.
     */
    private static long backPressedAt;

    public Splash() {
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        // Uses the first supported ABI, or "unknown" when the array is null or empty; the value is
        // sent as cpuversion and stored as Armversion.
        cpuVersion = supportedAbis != null && supportedAbis.length > 0 ? supportedAbis[0] : "unknown";
    }

    private boolean isAlive() {
        if (isFinishing()) return false;
        return !isDestroyed();
    }

    /**
     * A dialog counts as attached only while showing and while its decor view still has a window
     * token; any exception reading the window counts as not attached.
     */
    private boolean isWindowAttached(Dialog d) {
        if (d == null || !d.isShowing()) return false;
        try {
            android.view.Window w = d.getWindow();
            android.view.View dec = w == null ? null : w.getDecorView();
            return dec != null && dec.getWindowToken() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * progressDialog is only built in onCreate and set to null once dismissed, so after a
     * dismissal this call has nothing to show.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (isAlive() && progressDialog != null && !progressDialog.isShowing()) {
                try {
                    progressDialog.show();
                } catch (Exception ignored) {
                }
            }
        } else {
            dismissProgress();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            try {
                // Dismissing a dialog whose window is no longer attached can throw
                // IllegalArgumentException, so the detached or finishing case only hides it, and
                // that exception is swallowed either way.
                if (isAlive() && isWindowAttached(progressDialog)) progressDialog.dismiss();
                else progressDialog.hide();
            } catch (IllegalArgumentException ignored) {
            }
            // The field is cleared in both branches, so the dialog is never reused after this
            // call.
            progressDialog = null;
        }
    }

    private void dismissPolicy() {
        if (policyDialog != null) {
            try {
                if (isAlive() && isWindowAttached(policyDialog)) policyDialog.dismiss();
                else policyDialog.hide();
            } catch (IllegalArgumentException ignored) {
            }
            policyDialog = null;
        }
    }

    /**
     * Picks the status in order: fine permission gives "precise" only with a usable coordinate,
     * else "unavailable"; coarse gives "approximate"; neither gives "denied" if the disclosure was
     * shown, otherwise "unavailable".
     */
    private String currentBonusLocationStatus() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return hasValidCoordinate() ? BONUS_LOCATION_PRECISE : BONUS_LOCATION_UNAVAILABLE;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return BONUS_LOCATION_APPROXIMATE;
        }
        if (sp != null && sp.getBoolean(PREF_BONUS_LOCATION_PROMPTED, false)) {
            return BONUS_LOCATION_DENIED;
        }
        return BONUS_LOCATION_UNAVAILABLE;
    }

    /**
     * Example: (12.97, 77.59) is valid; (0.0, 0.0) is rejected as the unset default; (95.0, 10.0)
     * fails the latitude range.
     */
    private boolean hasValidCoordinate() {
        return latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0
                && !(latitude == 0.0 && longitude == 0.0);
    }

    private void openSignup(boolean afterLookupFailure) {
        // The navigationStarted guard makes this a one-shot call, even when a retry and a response
        // race.
        if (!isAlive() || navigationStarted) return;
        navigationStarted = true;
        lookupRetryScheduled = false;
        // The pending retry is removed so it cannot start another lookup after navigation has
        // begun.
        lookupHandler.removeCallbacks(lookupRetryRunnable);
        dismissPolicy();
        dismissProgress();

        Intent signupIntent = new Intent(getApplicationContext(), ImeiLogin.class);
        // NO_HISTORY keeps the sign-up screen out of the back stack once the user leaves it.
        signupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        signupIntent.putExtra("identity_lookup_failed", afterLookupFailure);
        startActivity(signupIntent);
        finish();
    }

    private void handleLookupFailure() {
        if (!isAlive() || navigationStarted) return;
        // A retry waits 3000 ms on the main-thread handler while lookupRetryScheduled blocks
        // sendDeviceInfoToServer; once the policy refuses, sign-up opens with the failure flag set
        // to true.
        if (DeviceLookupRetryPolicy.shouldRetryAfterFailure(lookupAttempts)) {
            lookupRetryScheduled = true;
            SafeToast.makeText(this, R.string.karma_account_check_retry, Toast.LENGTH_SHORT).show();
            lookupHandler.postDelayed(lookupRetryRunnable, 3000L);
            return;
        }
        openSignup(true);
    }

    /**
     * Called only after onDeviceLookupResponse has checked a non-empty token and an allowed user
     * id; stores the profile in preferences and leaves for the next screen.
     */
    private void handleOldUser(JSONObject response) {
        SharedPreferences.Editor editor = sp.edit();
        try {
            String CountryList = response.optString("country", "India");
            String apptoken = response.optString("token", "");
            String oldId = response.optString("user_id", "");

            // The user id is checked again here; a rejected id goes through the retry path instead
            // of being stored.
            if (!KarmaEnvironment.isAllowedUserId(oldId)) {
                handleLookupFailure();
                return;
            }

            String ProfileName = response.optString("profile_name", "");
            String Myrating    = response.optString("rating", "");
            String Mygender    = response.optString("gender", "");
            String MyStatus    = response.optString("status", "");
            String Mycity      = response.optString("city", "");
            String CallRate    = response.optString("call_rate", "");
            // Boolean flags from the response are stored as the strings "1" and "0".
            String FaceSwapEnabled = response.optBoolean("face_swap_enabled", false) ? "1" : "0";
            String video       = response.optBoolean("video_enabled", false) ? "1" : "0";
            // Agent flags are written only when the response has an is_agent key, so an earlier
            // stored IS_AGENT value survives a response without it.
            boolean hasAgentAccess = response.has("is_agent");
            boolean isAgent = hasAgentAccess && response.optBoolean("is_agent", false);

            editor.putString(TOKEN_1, apptoken);
            editor.putString(LOGIN_STATUS, "1");
            editor.putString("USER_ID", oldId);
            editor.putString("PROFILE_NAME", ProfileName);
            editor.putString("MY_RATING", Myrating);
            editor.putString("Armversion", cpuVersion);
            editor.putString("CALL_RATE",CallRate);
            editor.putString("MY_GENDER", Mygender);
            editor.putBoolean("MY_GENDER_VERIFIED", response.optBoolean("gender_verified", false));
            editor.putBoolean("MY_IS_CREATOR", response.optBoolean("is_creator", false));
            editor.putString("MY_STATUS", MyStatus);
            editor.putString("MY_CITY", Mycity);
            editor.putString("MY_COUNTRY", CountryList);
            editor.putString("EDITCHANGE", "1");
            editor.putString("APP_VERSION", MyApplication.appversion);
            editor.putString("FACE_SWAP_ENABLED", FaceSwapEnabled);

            // These keys are removed so stale values from a previous account on the device are not
            // kept.
            editor.remove("VID");
            editor.remove("MY_AGE");
            editor.remove("MY_RELIGION");
            editor.remove("JOB");
            editor.remove("DEEP");

            if (hasAgentAccess) {
                editor.putBoolean("IS_AGENT", isAgent);
                editor.putBoolean("AGENT_ACCESS_KNOWN", true);
            }
            editor.putString("video",video);

            try {
                // The fallback avatar URL is computed before optString runs, so an exception from
                // ProfileImages also skips PROFILE_PIC and lands in this catch.
                editor.putString("PROFILE_PIC",
                        response.optString("profile_image_url", ProfileImages.publicAvatarUrl(oldId)));
            } catch (Exception ignored) {
            }

            // apply writes asynchronously; the heartbeat and FCM registration that follow run
            // right after it.
            editor.apply();
            ActivityHeartbeat.sendIfDue(this);
            KarmaFcmRegistration.registerAfterLogin(this);

            dismissPolicy();
            dismissProgress();

            Intent next;
            // A first-time locale choice opens the language screen with the city as region;
            // otherwise the home screen gets logincount "2".
            if (KarmaLocaleManager.needsInitialSelection(this)) {
                next = new Intent(getApplicationContext(), LanguageSelectionActivity.class);
                next.putExtra("region", Mycity);
            } else {
                next = new Intent(getApplicationContext(), MyApplication.homeActivityClass());
                next.putExtra("logincount", "2");
            }
            // NEW_TASK with CLEAR_TASK removes this screen and any other activities in the task
            // before the next one starts.
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(next);
            finish();

        } catch (Exception e) {
            // On an exception only the progress dialog closes; navigationStarted was not set here
            // and no retry is scheduled.
            dismissProgress();
        }
    }


    @SuppressLint("HardwareIds")
    private void performDeviceLookup() {
        // Returns early when finishing, already navigating or with a request in flight, so each
        // call makes at most one request.
        if (!isAlive() || navigationStarted || lookupInFlight) return;
        showProgress(true);
        lookupInFlight = true;
        // The attempt is counted before the request is sent, so the first response sees
        // lookupAttempts as 1.
        lookupAttempts++;

        String deviceId = "";
        try {
            // ANDROID_ID is read from secure settings; if the read throws, an empty id is sent.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        Map<String, String> map = new HashMap<>();
        map.put("android_id", deviceId);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        // The status is computed at send time, so it reflects the permissions and coordinates
        // current at this moment.
        map.put("bonus_location_status", currentBonusLocationStatus());
        map.put("cpuversion", cpuVersion);
        map.put("appversion", MyApplication.appversion);

        String storedToken = sp == null ? "" : sp.getString(TOKEN_1, "").trim();
        if (!storedToken.isEmpty()) {
            map.put("hiddentoken", storedToken);
        }

        JSONObject json = new JSONObject(map);
        JsonObjectRequest req = new JsonObjectRequest(
                1, // POST
                "https://api.app.example/createacc/checknofree/",
                json,
                new SplashLocationHandler(this, 1),
                new SplashLocationHandler(this, 1)
        );

        req.setTag(VOLLEY_TAG);
        req.setShouldCache(false);
        // An 8000 ms timeout with zero Volley retries; retries happen only through
        // handleLookupFailure and the handler.
        req.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0F));
        // The VOLLEY_TAG tag lets onStop cancel this request from the shared queue.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Clears the retry flag first, so performDeviceLookup and a later sendDeviceInfoToServer are
     * not blocked by it.
     */
    void retryDeviceLookup() {
        lookupRetryScheduled = false;
        performDeviceLookup();
    }

    void onDeviceLookupResponse(JSONObject response) {
        // The in-flight flag is cleared before the alive check, so a late response still unblocks
        // later lookups.
        lookupInFlight = false;
        if (!isAlive()) return;

        try {
            String message = response.optString("message", "");
            // The message is compared case-insensitively: "new" opens sign-up, "old" needs a token
            // and an allowed user id, and anything else is a failure.
            if ("new".equalsIgnoreCase(message)) {
                openSignup(false);
            } else if ("old".equalsIgnoreCase(message)) {
                String token = response.optString("token", "").trim();
                String oldId = response.optString("user_id", "").trim();
                if (token.isEmpty() || !KarmaEnvironment.isAllowedUserId(oldId)) {
                    handleLookupFailure();
                } else {
                    handleOldUser(response);
                    // handleOldUser already closes the progress dialog on success; this call is a
                    // no-op once the field is null.
                    dismissProgress();
                }
            } else {
                handleLookupFailure();
            }
        } catch (Exception e) {
            handleLookupFailure();
        }
    }

    /**
     * Network errors and timeouts follow the same retry or sign-up path as a bad response.
     */
    void onDeviceLookupError(VolleyError error) {
        lookupInFlight = false;
        if (!isAlive()) return;
        handleLookupFailure();
    }

    private void showPolicyDialog() {
        if (!isAlive()) return;
        // A dialog that is already showing is kept, so a resume does not stack a second copy.
        if (policyDialog != null && policyDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The layout is inflated without a parent because the dialog supplies the window it is
        // attached to.
        View policyView = getLayoutInflater().inflate(R.layout.privacy_policy, null);
        builder.setView(policyView);
        builder.setCancelable(false); // not cancelable
        policyDialog = builder.create();

        // Show the dialog on the next frame, once the window is attached.
        getWindow().getDecorView().post(new SplashRunnable2(this, 1));

    }

    /**
     * Expects policyDialog to have been built by showPolicyDialog; a null dialog or a show on a
     * dead window throws and is swallowed, leaving no dialog.
     */
    void showPolicyDialogDeferred() {
        if (!isAlive()) return;

        try{
            policyDialog.show();

            Window w = policyDialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawableResource(R.drawable.back_round_w);
                // The animation style is set on the window attributes after show.
                w.getAttributes().windowAnimations = R.style.animationtc;
                w.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            TextView welcometext = policyDialog.findViewById(R.id.welcometext);
            Button splashnext = policyDialog.findViewById(R.id.splashnext);
            Button disagreebtn = policyDialog.findViewById(R.id.disagreebtn);
            TextView privacypolicy = policyDialog.findViewById(R.id.privacypolicytv);
            TextView termsofservice = policyDialog.findViewById(R.id.termsofservicetv);

            // The welcome text scrolls inside its own view, since the dialog wraps its content.
            if (welcometext != null) welcometext.setMovementMethod(new ScrollingMovementMethod());
            if (termsofservice != null) termsofservice.setOnClickListener(new SplashClickListener(this, 0));
            if (privacypolicy != null) privacypolicy.setOnClickListener(new SplashClickListener(this, 1));
            if (splashnext != null) splashnext.setOnClickListener(new SplashClickListener(this, 2));
            if (disagreebtn != null) disagreebtn.setOnClickListener(new SplashClickListener(this, 3));

        } catch (Exception ignored) {
        }
    }

    /**
     * The public entry point to the lookup; it does nothing while navigating, while a request is
     * in flight or while a retry waits.
     */
    @SuppressLint("HardwareIds")
    private void sendDeviceInfoToServer() {
        if (navigationStarted || lookupInFlight || lookupRetryScheduled) return;
        // Resets the attempt count so the retry budget starts fresh for each user-driven send.
        lookupAttempts = 0;
        performDeviceLookup();
    }

    public void openTermsAndConditions() {
        // Set so onResume rebuilds the policy dialog, which onStop dismissed, when the user
        // returns from the document.
        policyDocumentOpen = true;
        Intent termsIntent = new Intent(getApplicationContext(), Terms_Condition.class);
        termsIntent.putExtra("karma_from_onboarding", true);
        startActivity(termsIntent);
    }

    public void openPrivacyPolicy() {
        policyDocumentOpen = true;
        Intent privacyIntent = new Intent(getApplicationContext(), Privacy.class);
        privacyIntent.putExtra("karma_from_onboarding", true);
        startActivity(privacyIntent);
    }

    void onTermsClick(View v) {
        openTermsAndConditions();
    }

    void onPrivacyPolicyClick(View v) {
        openPrivacyPolicy();
    }

    /**
     * With fine permission already granted no disclosure is shown and the fix is requested at
     * once.
     */
    void onAgreeClick(View v) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The lookup is sent once the fix arrives or fails, so it carries the new coordinates.
            requestSingleLocationFix();
        } else {
            showLocationBonusMessageThenRequest();
        }
    }

    /**
     * The activity finishes before the toast is shown, and the toast still appears.
     */
    void onDisagreeClick(View v) {
        dismissPolicy();
        finish();
        SafeToast.makeText(this, R.string.karma_legacy_please_click_agree_and_continue_to_use_the_app,
                Toast.LENGTH_SHORT).show();
    }

    private void showLocationBonusMessageThenRequest() {
        if (sp != null) {
            // The prompted flag is written before the dialog shows, so "denied" is reported even
            // if the user cancels.
            sp.edit().putBoolean(PREF_BONUS_LOCATION_PROMPTED, true).apply();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.karma_onboarding_location_title); // title
        builder.setMessage(R.string.karma_onboarding_location_disclosure); // message
        builder.setPositiveButton(R.string.karma_onboarding_continue, new SplashDialogClickListener(this, 0))
                .setNegativeButton(R.string.karma_onboarding_location_not_now, new SplashDialogClickListener(this, 1));
        // Cancelling the dialog runs neither button listener, so no lookup is sent from this
        // dialog.
        builder.setCancelable(true); // cancelable
        builder.show(); // show
    }

    void onLocationBonusAcceptClick(DialogInterface dialog, int which) {
        requestLocationPermission();
    }

    void onLocationBonusContinueClick(DialogInterface dialog, int which) {
        sendDeviceInfoToServer();
    }

    /**
     * Fine and coarse are requested together; the result arrives in onRequestPermissionsResult
     * under REQUEST_LOCATION_PERMISSION.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            requestSingleLocationFix();
        } else {
            PermissionManager.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    REQUEST_LOCATION_PERMISSION
            );
        }
    }

    void requestSingleLocationFix() {
        if (!isAlive() || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return;
        // Any earlier fix request is cancelled, so only the newest token stays live.
        if (locCts != null) locCts.cancel();
        locCts = new CancellationTokenSource();
        // The same handler object is attached for success and for failure.
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, locCts.getToken())
                .addOnSuccessListener(new SplashLocationHandler(this, 2))
                .addOnFailureListener(new SplashLocationHandler(this, 2));
    }

    void onLocationFixFailed(Exception e) {
        // The last coordinates stay in place, and the lookup goes on with them.
        sendDeviceInfoToServer();
    }

    // Checks the device location settings, then asks for a single fix. A failed check sends the
    // lookup without one.
    private void ensureLocationSettingsThenFetch() {
        // The 10000 ms interval and 5000 ms minimum only describe the request checked against
        // device settings; no updates are subscribed.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L)
                .setMinUpdateIntervalMillis(5000L)
                .build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build();
        settingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(this, new SplashLocationHandler(this, 0))
                .addOnFailureListener(new SplashLocationHandler(this, 0));
    }

    static void logLocationSettingsFailure(Exception e) {
        // Failures are ignored.
    }

    void onLocationFix(Location location) {
        if (!isAlive()) return;
        // A null location keeps the previous coordinates, which may still be the 0.0 defaults.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        sendDeviceInfoToServer();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The current permission state is read instead of grantResults. Every branch sends the
        // lookup; under fine permission it goes once the fix arrives or fails.
        if (requestCode == 1231) { // Location permission
            // Example: fine denied but coarse granted reaches the second branch and sends the
            // lookup with whatever coordinates are stored.
            boolean fine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean coarse = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            if (fine) {
                SafeToast.makeText(this, R.string.karma_legacy_location_permission_granted,
                        Toast.LENGTH_SHORT).show();
                ensureLocationSettingsThenFetch();
            } else if (coarse) {
                SafeToast.makeText(this, R.string.karma_legacy_location_permission_granted,
                        Toast.LENGTH_SHORT).show();
                sendDeviceInfoToServer();
            } else {
                SafeToast.makeText(this, R.string.karma_onboarding_location_not_shared,
                        Toast.LENGTH_SHORT).show();
                sendDeviceInfoToServer();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK result from the settings resolution request triggers the fix; other
            // results send nothing from here.
            if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
                // Now we can fetch location
                requestSingleLocationFix();
            }
        } catch (Exception ex) {
            // Any exception is shown as its text in a toast.
            SafeToast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
        builder.setView(view);
        builder.setCancelable(false); // not cancelable
        // Built once here; the dismiss helpers set it to null, after which it is not rebuilt.
        progressDialog = builder.create();

        showPolicyDialog();

        // Back-press exit
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Example: a press at 10000 ms shows the toast and stores 10000; a press
                        // at 11500 ms satisfies 12000 > 11500 and exits.
                        if (Splash.backPressedAt + 2000 > System.currentTimeMillis()) {
                            moveTaskToBack(true);
                            // moveTaskToBack sends the task to the background and finishAffinity
                            // finishes this activity and those below it in the task.
                            finishAffinity();
                        } else {
                            SafeToast.makeText(getBaseContext(), R.string.karma_legacy_press_once_again_to_exit,
                                    Toast.LENGTH_SHORT).show();
                            Splash.backPressedAt = System.currentTimeMillis();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the policy dialog after a terms or privacy screen, since onStop dismissed it.
        if (policyDocumentOpen) {
            policyDocumentOpen = false;
            showPolicyDialog();
        }
        // Resends a lookup that onStop interrupted; sendDeviceInfoToServer resets the attempt
        // count to zero.
        if (lookupPendingOnStop) {
            lookupPendingOnStop = false;
            sendDeviceInfoToServer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending state is captured before the flags are cleared, since clearing them first
        // would lose it.
        if (lookupInFlight || lookupRetryScheduled) lookupPendingOnStop = true;
        lookupHandler.removeCallbacks(lookupRetryRunnable);
        lookupRetryScheduled = false;
        // Cleared because the cancelled request delivers no response, and a stale flag would block
        // every later lookup.
        lookupInFlight = false;
        dismissPolicy();
        dismissProgress();
        try {
            RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
            // Cancelling by tag stops delivery of responses to pending lookup requests from this
            // screen.
            if (queue != null) queue.cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Removing the retry prevents a delayed lookup from running on a destroyed activity.
        lookupHandler.removeCallbacks(lookupRetryRunnable);
        if (locCts != null) {
            // Cancelling the token stops any pending location fix from calling back into this
            // activity.
            locCts.cancel();
            locCts = null;
        }
        dismissPolicy();
        dismissProgress();
        super.onDestroy();
    }
}
