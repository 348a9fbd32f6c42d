/*
 * Runs a profile settings screen. It fills the name, gender, location and video-call switch from
 * launch extras, falling back to stored preferences, and writes local-only choices (vibration,
 * decoder, ringtone, call audio) straight to shared preferences. Name, gender, city and the video
 * setting go to the server only when save is pressed. At start it also fetches the current gender
 * and video setting from the server, and save stays disabled until that reply or error arrives
 * unless the user has flipped the video switch. Helper listener objects receive this activity so
 * that clicks, switch changes, dialog shows and Volley replies reach the package-private handlers
 * here, and each network handler first checks isUiAlive.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Edit_Profile extends AppCompatActivity {

    /**
     * Set on both Volley requests this screen sends (the save and the server sync), so onDestroy
     * can cancel both with one cancelAll call.
     */
    private static final String VOLLEY_TAG = "EditProfile";

    private ProgressBar progress;
    private Button save;
    private TextInputEditText name;
    // Set in onDestroy; guards UI updates that a late Volley response
    // could otherwise apply to a torn-down Activity.
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private TextView locationValue;
    private TextView genderValue;
    private TextView callAudioUsageValue;
    private TextView callAudioUsageHelper;
    private TextView ringtoneValue;
    private TextView languageValue;
    private TextView languageHelper;
    private SwitchMaterial videoCallToggle;
    private SwitchMaterial vibrationToggle;
    private View videoCallRow;
    private View callAudioUsageRow;
    private View ringtoneRow;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Name shown at launch; the save request sends the edited text from the field, not this value.
     */
    private String oldProfileName;
    /**
     * Sent unchanged with every save, since nothing on this screen edits it; it is also used to
     * build the location label.
     */
    private String oldCity;
    /**
     * Holds the current gender choice. The gender dialog, the server sync and a successful save
     * all overwrite it, and saveProfile sends it.
     */
    private String oldGender;
    private String country;
    /**
     * Comes from the launch extra or the stored TOKEN_1 value; when it is blank the server sync is
     * skipped.
     */
    private String token;
    private String myId;
    private String myTone;
    private String initialVideo;
    /**
     * Video value that the next save sends. It is seeded by resolveInitial, changed by user taps
     * on the switch, and replaced by the server value only while the switch is untouched.
     */
    private String pendingVideo;
    /** While the server video setting loads, save stays disabled unless the user touched the switch. */
    private boolean videoSyncInFlight;
    /**
     * Raised at the start of saveProfile and cleared only on failure paths. While set, it disables
     * save, blocks the gender dialog and refuses back navigation.
     */
    private boolean savingProfile;
    /**
     * Raised around programmatic setChecked calls so onVideoCallSwitchChanged can tell them apart
     * from user taps.
     */
    private boolean settingVideoSwitchFromCode;
    /** User flipped the video switch — stop overwriting pendingVideo from server. */
    private boolean videoToggleTouched;

    /**
     * A null NetworkInfo, meaning no default network, counts as offline, as does a network that
     * exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.ProfileSettingsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new GenericCallback(19));

        // One editor is kept and reused for every preference write on this screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Empty when no user id is stored, which makes syncVideoSettingsFromServer return without
        // sending a request.
        myId = preferences.getString("USER_ID", "");
        myTone = preferences.getString("MYTONE", "0");

        Toolbar editToolbar = findViewById(R.id.toolbar);
        editToolbar.setTitle(R.string.karma_edit_profile_title);
        setSupportActionBar(editToolbar);
        editToolbar.setNavigationOnClickListener(new EditProfileClickListener(this, 5));

        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        progress = findViewById(R.id.pb_edit);
        save = findViewById(R.id.save);
        name = findViewById(R.id.username);
        locationValue = findViewById(R.id.editlocation);
        genderValue = findViewById(R.id.profile_gender_value);
        callAudioUsageValue = findViewById(R.id.call_audio_usage_value);
        callAudioUsageHelper = findViewById(R.id.call_audio_usage_helper);
        ringtoneValue = findViewById(R.id.ringtone_value);
        languageValue = findViewById(R.id.language_value);
        languageHelper = findViewById(R.id.language_helper);
        videoCallToggle = findViewById(R.id.video_call_t);
        vibrationToggle = findViewById(R.id.vibrate);
        SwitchMaterial hwDecoderToggle = findViewById(R.id.decoder_toggle);
        videoCallRow = findViewById(R.id.switchrl);
        callAudioUsageRow = findViewById(R.id.call_audio_usage_row);
        ringtoneRow = findViewById(R.id.changeRingtone);
        View languageRow = findViewById(R.id.language_row);

        Intent intent = getIntent();
        // Each launch extra wins over its stored preference. For example, a missing "token" extra
        // falls back to TOKEN_1, and if both are null valueOrFallback yields an empty string.
        token = valueOrFallback(intent.getStringExtra("token"), preferences.getString("TOKEN_1", ""));
        oldProfileName = valueOrFallback(intent.getStringExtra("name"), preferences.getString("PROFILE_NAME", ""));
        country = valueOrFallback(intent.getStringExtra("country"), preferences.getString("MY_COUNTRY", ""));
        initialVideo = valueOrFallback(intent.getStringExtra("video"), preferences.getString("video", "0"));
        oldGender = valueOrFallback(intent.getStringExtra("gender"), preferences.getString("MY_GENDER", ""));
        oldCity = valueOrFallback(intent.getStringExtra("city"), preferences.getString("MY_CITY", ""));

        name.setText(oldProfileName);
        genderValue.setText(displayGender(oldGender));
        findViewById(R.id.profile_gender_row).setOnClickListener(new EditProfileClickListener(this, 1));

        String locationText = formatLocation(oldCity, country);
        locationValue.setText(locationText);
        // The location line is hidden entirely when both the city and the country clean down to
        // nothing.
        locationValue.setVisibility(locationText.isEmpty() ? View.GONE : View.VISIBLE);

        updateVideoCallRowVisibility();

        // Read with a null default so resolveInitial can tell a stored user value from none,
        // unlike initialVideo, which defaults to "0".
        String userVideoPref = preferences.getString("video", null);
        pendingVideo = ProfileVideoPreference.resolveInitial(userVideoPref, initialVideo);
        // The switch is set before its listener is attached, and through the guarded setter, so
        // this initial value never counts as a user touch.
        setVideoCallSwitchChecked(pendingVideo);
        videoCallToggle.setOnCheckedChangeListener(
                new CheckedChangeRouter(this, CheckedChangeRouter.KIND_VIDEO_CALL_SWITCH));
        // Runs after pendingVideo is seeded so the server value can replace it; save is disabled
        // until the reply or the error comes back.
        syncVideoSettingsFromServer();

        save.setOnClickListener(new EditProfileClickListener(this, 0));

        String vibrationMode = preferences.getString("VIBRATION_MODE", "1");
        vibrationToggle.setChecked("1".equals(vibrationMode));
        vibrationToggle.setOnCheckedChangeListener(
                new CheckedChangeRouter(this, CheckedChangeRouter.KIND_VIBRATION_SWITCH));

        // A missing HW_DECODER key is treated as "1", so the decoder switch starts on by default.
        String hw = preferences.contains("HW_DECODER") ? preferences.getString("HW_DECODER", "1") : "1";
        hwDecoderToggle.setChecked("1".equals(hw));
        hwDecoderToggle.setOnCheckedChangeListener(
                new CheckedChangeRouter(this, CheckedChangeRouter.KIND_DECODER_SWITCH));

        updateCallAudioUsageSummary();
        callAudioUsageRow.setOnClickListener(new EditProfileClickListener(this, 2));

        updateRingtoneSummary();
        ringtoneRow.setOnClickListener(new EditProfileClickListener(this, 3));

        updateLanguageSummary();
        languageRow.setOnClickListener(new EditProfileClickListener(this, 4));

        // Back presses go through returnToProfile, so leaving the screen is refused while a save
        // is pending.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnToProfile();
            }
        });
    }

    /**
     * Pads the view by the system bar insets so content is not drawn under the status or
     * navigation bars; the insets are returned unconsumed.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the language row every time the screen comes back to the foreground, so a
        // choice made in the screen opened by openLanguageSettings shows up here.
        if (languageValue != null) {
            updateLanguageSummary();
        }
    }

    public void deleteAccount(View view) {
        if (!isUiAlive()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), DeleteAccount.class);
        startActivity(intent);
    }

    private void updateCallAudioUsageSummary() {
        // Both the label and the helper text depend on the stored choice, and the content
        // description combines them so screen readers announce the whole row.
        boolean communication = CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(this);
        int title = communication ? R.string.profile_settings_call_volume
                : R.string.profile_settings_media_volume;
        int helper = communication ? R.string.profile_settings_call_volume_helper
                : R.string.profile_settings_media_volume_helper;
        callAudioUsageValue.setText(title);
        callAudioUsageHelper.setText(helper);
        callAudioUsageRow.setContentDescription(
                getString(R.string.profile_settings_call_sound_content_description,
                        getString(title), getString(helper)));
    }

    void showCallAudioUsageDialog() {
        if (!isUiAlive()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_settings_choose_call_sound);
        String[] labels = {
                getString(R.string.profile_settings_media_volume),
                getString(R.string.profile_settings_call_volume)
        };
        // Index 1 is the call-volume label, which matches the which == 1 test in
        // onCallAudioUsageItemClick.
        int checked = CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(this) ? 1 : 0;
        // With a null listener, tapping an item only moves the radio button; the item listener
        // that stores the choice is attached once the dialog is shown.
        builder.setSingleChoiceItems(labels, checked, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        // The dialog's list view exists once the dialog is shown, which is why item handling is
        // wired up from the show callback.
        dialog.setOnShowListener(new ProfileDialogShowListener(this, dialog, ProfileItemClickListener.KIND_CALL_AUDIO));
        dialog.show();
    }

    void onCallAudioUsageDialogShown(AlertDialog dialog, DialogInterface d) {
        AlertDialog alertDialog = (AlertDialog) d;
        alertDialog.getListView().setOnItemClickListener(new ProfileItemClickListener(this, alertDialog, ProfileItemClickListener.KIND_CALL_AUDIO));
    }

    void onCallAudioUsageItemClick(AlertDialog alertDialog, AdapterView<?> parent, View view, int which, long id) {
        // Choosing index 0 (media volume) stores false and index 1 (call volume) stores true; the
        // summary is then read back from the stored preference.
        CallAudioPlaybackPreference.setUseCommunicationForNonBluetooth(
                this, which == 1);
        updateCallAudioUsageSummary();
        alertDialog.dismiss();
    }

    private void updateRingtoneSummary() {
        // Only "1" selects the second label; any other stored value, including the default "0",
        // shows the first.
        int label = "1".equals(myTone)
                ? R.string.profile_settings_karma_ringtone
                : R.string.profile_settings_phone_ringtone;
        ringtoneValue.setText(label);
        ringtoneRow.setContentDescription(
                getString(R.string.profile_settings_ringtone_content_description,
                        getString(label), getString(R.string.profile_settings_incoming_sound_helper)));
    }

    void showRingtoneDialog() {
        if (!isUiAlive()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_settings_choose_ringtone);
        String[] labels = {
                getString(R.string.profile_settings_phone_ringtone),
                getString(R.string.profile_settings_karma_ringtone)
        };
        int checked = "1".equals(myTone) ? 1 : 0;
        builder.setSingleChoiceItems(labels, checked, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ProfileDialogShowListener(this, dialog, ProfileItemClickListener.KIND_RINGTONE));
        dialog.show();
    }

    void onRingtoneDialogShown(AlertDialog dialog, DialogInterface d) {
        AlertDialog alertDialog = (AlertDialog) d;
        alertDialog.getListView().setOnItemClickListener(new ProfileItemClickListener(this, alertDialog, ProfileItemClickListener.KIND_RINGTONE));
    }

    void onRingtoneItemClick(AlertDialog alertDialog, AdapterView<?> parent, View view, int which, long id) {
        // The ringtone choice is stored right away with apply and does not wait for the save
        // button.
        myTone = which == 1 ? "1" : "0";
        editor.putString("MYTONE", myTone).apply();
        updateRingtoneSummary();
        alertDialog.dismiss();
    }

    private void updateLanguageSummary() {
        // find may return null when no language matches the stored tag, and then the row shows the
        // not-selected text.
        KarmaLanguageCatalog.Entry selected =
                KarmaLanguageCatalog.find(KarmaLocaleManager.selectedTag(this));
        languageValue.setText(selected != null
                ? selected.nativeName
                : getString(R.string.karma_language_not_selected));
        languageHelper.setText(KarmaLocaleManager.isDownloadPending(this)
                ? R.string.karma_language_download_pending
                : R.string.karma_language_profile_helper);
    }

    void onVideoCallSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made through setVideoCallSwitchChecked so that server updates are not
        // mistaken for user taps.
        if (settingVideoSwitchFromCode) {
            return;
        }
        // From here on, server replies no longer overwrite pendingVideo, and updateSaveEnabled
        // stops blocking save on the pending sync.
        videoToggleTouched = true;
        pendingVideo = isChecked ? "1" : "0";
        updateSaveEnabled();
    }

    void onVibrationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored immediately and independently of the save button, as is the decoder switch below.
        editor.putString("VIBRATION_MODE", isChecked ? "1" : "0").apply();
    }

    void onDecoderSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        editor.putString("HW_DECODER", isChecked ? "1" : "0").apply();
    }

    void openLanguageSettings() {
        startActivity(new Intent(this, LanguageSelectionActivity.class)
                .putExtra("settings_mode", true));
    }

    void returnToProfile() {
        // While a save request is outstanding, a toast is shown and the screen stays open.
        if (savingProfile) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrFallback(this, My_Profile.class);
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    void saveProfile() {
        if (!isUiAlive()) {
            return;
        }
        // Saving is flagged before validation, and each validation failure clears it again through
        // showNameError.
        setSaving(true);
        String nm = name.getText() == null ? "" : name.getText().toString();
        ProfileNameRules.Result nameResult = ProfileNameRules.validate(nm);
        // EMPTY gets its own message; every other result that is not VALID shows the vulgar-name
        // error.
        if (nameResult == ProfileNameRules.Result.EMPTY) {
            showNameError(getString(R.string.karma_legacy_required_data_is_missing));
            return;
        }
        if (nameResult != ProfileNameRules.Result.VALID) {
            showNameError(getString(R.string.karma_about_vulgar_error));
            return;
        }
        // The name is normalized only after it passes validation, and this normalized form is what
        // gets sent and stored.
        nm = ProfileNameRules.normalize(nm);
        if (!isNetworkAvailable()) {
            setSaving(false);
            SafeToast.makeText(getApplicationContext(),
                    R.string.karma_legacy_you_don_t_have_internet_connection, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final String newProfileName = nm;
        // Captured here and handed to the success callback, which falls back to it when the reply
        // has no video_enabled field.
        final String videoAfterSave = pendingVideo;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("new_profilename", newProfileName);
            // Sends the gender currently chosen on screen and the city as loaded, which this
            // screen never edits.
            params.put("gender", oldGender);
            params.put("city", oldCity);
            params.put("video_enabled", videoAfterSave);
            JSONObject parameters = new JSONObject(params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    com.android.volley.Request.Method.POST,
                    "https://api.service.example/createacc/editprofileimei1/",
                    parameters,
                    new KarmaTaskCallback(this, newProfileName, videoAfterSave, 6),
                    new ProfileResponseListener(this, ProfileResponseListener.KIND_SAVE)
            );
            jsonObjectRequest.setTag(VOLLEY_TAG);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            setSaving(false);
            SafeToast.makeText(getApplicationContext(),
                    R.string.karma_legacy_something_went_wrong_try_again_later, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Clears the saving state so the user can retry, but only while the activity is still alive.
     */
    void onProfileSaveError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        setSaving(false);
        SafeToast.makeText(getApplicationContext(),
                R.string.karma_legacy_something_went_wrong_try_again_later, Toast.LENGTH_SHORT)
                .show();
    }

    void onProfileSaved(String newProfileName, String videoAfterSave, JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        String msg = response.optString("message");
        // Only the exact message "successful" counts as success. A missing or different message
        // goes to the failure branch.
        if ("successful".equals(msg)) {
            editor.putString("PROFILE_NAME", newProfileName);
            // Keep the gender the server returns.
            oldGender = response.optString("gender", oldGender);
            editor.putString("MY_GENDER", oldGender);
            editor.putBoolean(
                    "MY_GENDER_VERIFIED",
                    response.optBoolean("gender_verified", false));
            editor.putBoolean(
                    "MY_IS_CREATOR",
                    response.optBoolean("is_creator", false));
            editor.putBoolean(
                    "FACE_SWAP_ENABLED",
                    response.optBoolean("face_swap_enabled", false));
            // If the reply omits video_enabled, the value that was sent decides: a videoAfterSave
            // of "1" stores "1", and anything else stores "0".
            boolean videoOn = response.optBoolean(
                    "video_enabled", "1".equals(videoAfterSave));
            editor.putString("video", videoOn ? "1" : "0");
            // Every successful save clears these four stored keys.
            editor.remove("MY_AGE");
            editor.remove("MY_RELIGION");
            editor.remove("JOB");
            editor.remove("VID");
            // A single apply commits all the edits from this branch together.
            editor.apply();
            // savingProfile is left set on success, so the controls stay disabled while the
            // activity finishes.
            progress.setVisibility(View.GONE);
            BackNavigation.finishOrFallback(this, My_Profile.class);
        } else {
            // The failure branch clears saving so the form can be edited and submitted again.
            setSaving(false);
            SafeToast.makeText(getApplicationContext(),
                    R.string.karma_legacy_something_went_wrong_try_again_later, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void showNameError(String message) {
        name.setError(message);
        name.requestFocus();
        setSaving(false);
    }

    private static String valueOrFallback(String value, String fallback) {
        // Example: a null extra with a stored "Alice" gives "Alice", and if both are null the
        // result is an empty string.
        return value != null ? value : (fallback != null ? fallback : "");
    }

    /**
     * Example: display forms "Delhi" and "delhi" compare equal ignoring case, so the result is
     * "Delhi"; with "Pune" and "India" it is "Pune, India"; with an empty city only the region is
     * returned.
     */
    private String formatLocation(String city, String region) {
        String safeCity = KarmaRegionDisplayNames.forDisplay(this, cleanDisplayValue(city));
        String safeRegion = KarmaRegionDisplayNames.forDisplay(this, cleanDisplayValue(region));
        if (safeCity.isEmpty()) {
            return safeRegion;
        }
        if (safeRegion.isEmpty() || safeCity.equalsIgnoreCase(safeRegion)) {
            return safeCity;
        }
        return safeCity + ", " + safeRegion;
    }

    /**
     * Example: " Null " trims to "Null" and matches case-insensitively, so it yields an empty
     * string, as does "anonymous"; null input also yields an empty string.
     */
    private static String cleanDisplayValue(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if ("null".equalsIgnoreCase(trimmed) || "anonymous".equalsIgnoreCase(trimmed)) {
            return "";
        }
        return trimmed;
    }

    private String displayGender(String gender) {
        // A label resource of 0 means no fixed label exists, so the cleaned raw text is shown
        // instead, or "not provided" when that text is blank.
        int labelRes = ProfileGenderDisplay.labelFor(gender);
        return labelRes == 0 ? displayOrNotProvided(gender) : getString(labelRes);
    }

    private String displayOrNotProvided(String value) {
        String cleaned = cleanDisplayValue(value);
        return cleaned.isEmpty() ? getString(R.string.profile_settings_not_provided) : cleaned;
    }

    void showGenderDialog() {
        if (!isUiAlive() || savingProfile) {
            return;
        }
        String[] items = {getString(R.string.profile_settings_gender_male),
                getString(R.string.profile_settings_gender_female)};
        // A value of -1 leaves no radio button preselected when the stored gender is neither Male
        // nor Female.
        int checked = -1;
        String normalized = oldGender;
        if ("Male".equalsIgnoreCase(normalized)) {
            checked = 0;
        } else if ("Female".equalsIgnoreCase(normalized)) {
            checked = 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_settings_choose_gender);
        builder.setSingleChoiceItems(items, checked, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ProfileDialogShowListener(this, dialog, 2));
        dialog.show();
    }

    void onGenderDialogShown(AlertDialog dialog, DialogInterface d) {
        AlertDialog alertDialog = (AlertDialog) d;
        alertDialog.getListView().setOnItemClickListener(new ProfileItemClickListener(this, alertDialog, 2));
    }

    void onGenderItemClick(AlertDialog alertDialog, AdapterView<?> parent, View view, int which, long id) {
        // Only the local value and its label change here; the server sees the new gender on the
        // next save.
        oldGender = which == 1 ? "Female" : "Male";
        genderValue.setText(displayGender(oldGender));
        alertDialog.dismiss();
    }

    private void updateSaveEnabled() {
        // Example: with a sync in flight and the switch untouched, save is disabled; once the user
        // flips the switch, save is enabled again as long as no save is running.
        boolean blockedOnSync = videoSyncInFlight && !videoToggleTouched;
        save.setEnabled(!savingProfile && !blockedOnSync);
    }

    /** Applies the server's video setting unless the user already changed the switch. */
    private void applyServerVideoPreference(String enabled) {
        String v = ProfileVideoPreference.normalize(enabled);
        // Skipped when the normalized value is empty, or when the user has already touched the
        // switch, so a user choice is never overwritten.
        if (v.isEmpty() || videoToggleTouched) {
            return;
        }
        // The server value is also stored at once, so resolveInitial sees it the next time the
        // screen opens.
        editor.putString("video", v).apply();
        pendingVideo = v;
        setVideoCallSwitchChecked(v);
    }

    /**
     * Loads the own profile's gender and video setting from the server.
     */
    private void syncVideoSettingsFromServer() {
        // Without a token or a user id no request is made, videoSyncInFlight stays false and save
        // is never blocked.
        if (token == null || token.trim().isEmpty()) {
            return;
        }
        if (myId == null || myId.trim().isEmpty()) {
            return;
        }
        try {
            // The flag is raised and save disabled before the request is queued, so the user
            // cannot save during the gap.
            videoSyncInFlight = true;
            updateSaveEnabled();
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("buddy_id", myId);
            JsonObjectRequest request = new JsonObjectRequest(
                    com.android.volley.Request.Method.POST,
                    "https://api.service.example/profile/buddy1/",
                    new JSONObject(params),
                    new ProfileResponseListener(this, 1),
                    new ProfileResponseListener(this, 1));
            request.setTag(VOLLEY_TAG);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            // If building or queuing the request fails, the block is lifted at once, because no
            // callback will arrive.
            videoSyncInFlight = false;
            updateSaveEnabled();
        }
    }

    void onVideoSettingsLoaded(JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        try {
            // Replaces the current gender with the server's, including one picked in the dialog
            // before the reply arrived; if the key is missing, the current value is kept.
            oldGender = response.optString("gender", oldGender);
            genderValue.setText(displayGender(oldGender));
            // Example: video_enabled true passes "1" and false passes "0"; a missing key passes an
            // empty string, which applyServerVideoPreference skips if normalize leaves it empty.
            applyServerVideoPreference(!response.has("video_enabled") ? ""
                    : response.optBoolean("video_enabled", false) ? "1" : "0");
        } finally {
            videoSyncInFlight = false;
            updateSaveEnabled();
        }
    }

    void onVideoSettingsError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        videoSyncInFlight = false;
        updateSaveEnabled();
    }

    /**
     * When the row view exists it is always made visible.
     */
    private void updateVideoCallRowVisibility() {
        if (videoCallRow == null) {
            return;
        }
        videoCallRow.setVisibility(View.VISIBLE);
    }

    private void setVideoCallSwitchChecked(String enabled) {
        if (videoCallToggle == null) {
            return;
        }
        // The guard flag is cleared in finally so an exception from setChecked cannot leave later
        // user taps ignored.
        settingVideoSwitchFromCode = true;
        try {
            videoCallToggle.setChecked("1".equals(ProfileVideoPreference.normalize(enabled)));
        } finally {
            settingVideoSwitchFromCode = false;
        }
    }

    /**
     * Keeps the saving flag, the progress bar, the save button, the name field and the video
     * switch in step; every save path calls this to enter or leave the saving state.
     */
    private void setSaving(boolean saving) {
        savingProfile = saving;
        progress.setVisibility(saving ? View.VISIBLE : View.GONE);
        updateSaveEnabled();
        name.setEnabled(!saving);
        videoCallToggle.setEnabled(!saving);
    }

    @Override
    public void onDestroy() {
        // Mark destroyed first so pending callbacks see isUiAlive()=false
        // and skip their UI work.
        destroyed.set(true);
        // Any throwable from cancelling is swallowed so that super.onDestroy still runs.
        try {
            MySingleton.getInstance(getApplicationContext())
                    .getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignore) {
        }
        super.onDestroy();
    }
}
