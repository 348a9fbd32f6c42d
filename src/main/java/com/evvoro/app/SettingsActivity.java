/*
 * Hosts a settings screen whose fragment reads and writes app options in the default
 * SharedPreferences and opens other screens from its entries. The activity sets its theme, pads
 * its root for the system bars, installs the toolbar and a back-press callback, and adds the
 * fragment only on a fresh start. The nested fragment loads the preference XML, binds two switches
 * to "1"/"0" string flags, attaches click listeners by key, and rebuilds the entry summaries after
 * each dialog choice and on resume. The summaries are derived from the same stored values the
 * dialogs read, so the two stay in step.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // pick up its attributes.
        setTheme(R.style.ProfileSettingsTheme);
        super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    View root = findViewById(R.id.settings_root);
    // Pad the root so content stays clear of the status, navigation and caption bars
    ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(17));

    Toolbar toolbar = findViewById(R.id.settings_toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new ItemClickListener(this, 18));

    // Only on a fresh start: after a configuration change the fragment manager restores the
    // existing SettingsFragment, and replacing it again would discard that restored instance.
    if (savedInstanceState == null) {
        getSupportFragmentManager()
                .beginTransaction()
            .replace(R.id.settings_container, new SettingsFragment())
            .commit();
    }

        // The callback is enabled from creation and bound to this activity's lifecycle, so while
        // the activity is started a back press goes to navigateBackToProfile instead of the
        // default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            navigateBackToProfile(null);
        }
    });
    }

    /**
     * Applies the system bar insets as padding and returns them unconsumed so children still
     * receive them. Example: a 24 px status bar and a 48 px navigation bar give top padding 24 and
     * bottom padding 48. The padding is replaced rather than added, so repeated inset dispatches
     * do not accumulate.
     */
    static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * The View parameter is not read; the back callback passes null. Hands this activity and
     * My_Profile.class to BackNavigation.finishOrFallback.
     */
    void navigateBackToProfile(View view) {
        BackNavigation.finishOrFallback(this, My_Profile.class);
    }

    /**
     * Public and static so the fragment manager can recreate it with its no-argument constructor
     * after a configuration change or process restore.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Set in onCreatePreferences and null before then; onResume checks this before refreshing.
         */
        private SharedPreferences preferences;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_evvoro, rootKey);
            preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            // Each switch is stored as the string "1" or "0", not as a boolean, and a missing key
            // defaults to "1", so vibration shows as on until it is first changed. Returning true
            // from the listener lets the switch accept its new state; apply() writes
            // asynchronously.
            SwitchPreferenceCompat vibration = findPreference("settings_vibration");
            if (vibration != null) {
                vibration.setChecked("1".equals(preferences.getString("VIBRATION_MODE", "1")));
                vibration.setOnPreferenceChangeListener((preference, newValue) -> {
                    preferences.edit().putString("VIBRATION_MODE", Boolean.TRUE.equals(newValue) ? "1" : "0").apply();
                    return true;
                });
            }

            // Same string-flag scheme as vibration, under the key HW_DECODER, also defaulting to
            // on.
            SwitchPreferenceCompat decoder = findPreference("settings_decoder");
            if (decoder != null) {
                decoder.setChecked("1".equals(preferences.getString("HW_DECODER", "1")));
                decoder.setOnPreferenceChangeListener((preference, newValue) -> {
                preferences.edit().putString("HW_DECODER", Boolean.TRUE.equals(newValue) ? "1" : "0").apply();
                return true;
                });
            }

            click("settings_audio", new PreferenceChangeForwarder(this, 2));

            click("settings_ringtone", new PreferenceChangeForwarder(this, 3));

            click("settings_language", new PreferenceChangeForwarder(this, 4));

            // Each of these keys is bound through destination() to the activity class it opens.
            destination("settings_blocked", BlockedUsers.class);
            destination("settings_help", HelpCenter.class);
            destination("settings_feedback", Feedback.class);
            destination("settings_about", AboutUs.class);
            destination("settings_rate", RateUs.class);
            destination("settings_delete", DeleteAccount.class);

            click("settings_logout", new PreferenceChangeForwarder(this, 5));

            // Filled in only after every listener is attached, from the values currently stored.
            updateSummaries();
        }

        /**
         * A key missing from the XML is skipped, so that entry simply gets no listener instead of
         * causing a crash.
         */
        private void click(String key, Preference.OnPreferenceClickListener listener) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceClickListener(listener);
            }
        }

        /**
         * Returning true marks the click as handled so the preference performs no default action
         * of its own.
         */
        boolean onAudioPreferenceClick(Preference preference) {
            showCallAudioDialog();
            return true;
        }

        boolean onRingtonePreferenceClick(Preference preference) {
            showRingtoneDialog();
            return true;
        }

        /**
         * The language screen is started with the extra settings_mode set to true. No result is
         * awaited; the new language summary appears through onResume when the user returns.
         */
        boolean onLanguagePreferenceClick(Preference preference) {
            startActivity(new Intent(requireContext(), LanguageSelectionActivity.class)
                    .putExtra("settings_mode", true));
            return true;
        }

        boolean onLogoutPreferenceClick(Preference preference) {
            LogoutCoordinator.show(requireActivity());
            return true;
        }

        /**
         * Wraps the target class in a MultiTargetListener with selector 0 and this fragment, then
         * binds it by key through click().
         */
        private void destination(String key, Class<?> target) {
            click(key, new MultiTargetListener(0, this, target));
        }

        /**
         * Static, taking the fragment explicitly; starts the target with an explicit intent from
         * the fragment's context and consumes the click.
         */
        static boolean onDestinationClicked(SettingsFragment fragment, Class<?> target, Preference preference) {
            fragment.startActivity(new Intent(fragment.requireContext(), target));
            return true;
        }

        /**
         * Item order matters: index 0 is media volume and index 1 is call volume, matching current
         * (1 when communication mode is used for non-Bluetooth output) and the position == 1 test
         * in onCallAudioItemSelected.
         */
        private void showCallAudioDialog() {
            String[] items = new String[]{
                    getString(R.string.profile_settings_media_volume),
                    getString(R.string.profile_settings_call_volume)
            };
            int current = CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(requireContext()) ? 1 : 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.profile_settings_choose_call_sound);
            // No click listener is given here; the item handler is attached from the show
            // listener, once the dialog's list view exists.
            builder.setSingleChoiceItems(items, current, null);
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new SettingsDialogShowForwarder(this, dialog, 1));
            dialog.show();
        }

        void setupCallAudioListView(AlertDialog dialog, DialogInterface dialogInterface) {
            dialog.getListView().setOnItemClickListener(new SettingsItemClickListener(this, dialog, 1));
        }

        /**
         * Position 1 selects call volume and any other position selects media volume. The summary
         * is refreshed before the dialog is dismissed so the screen already shows the new choice.
         */
        void onCallAudioItemSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
            CallAudioPlaybackPreference.setUseCommunicationForNonBluetooth(requireContext(), position == 1);
            updateSummaries();
            dialog.dismiss();
        }

        void setupRingtoneListView(AlertDialog dialog, DialogInterface dialogInterface) {
            dialog.getListView().setOnItemClickListener(new SettingsItemClickListener(this, dialog, 0));
        }

        void onRingtoneItemSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
            // Stored as "1" for the second item and "0" otherwise. Both readers use the default
            // "0", so an unset key means the phone ringtone.
            preferences.edit().putString("MYTONE", position == 1 ? "1" : "0").apply();
            updateSummaries();
            dialog.dismiss();
        }

        private void showRingtoneDialog() {
            String[] items = new String[]{
                    getString(R.string.profile_settings_phone_ringtone),
                    getString(R.string.profile_settings_karma_ringtone)
            };
            // Only the exact string "1" selects index 1; any other stored value falls back to the
            // phone ringtone at index 0.
            int current = "1".equals(preferences.getString("MYTONE", "0")) ? 1 : 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.profile_settings_choose_ringtone);
            builder.setSingleChoiceItems(items, current, null);
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new SettingsDialogShowForwarder(this, dialog, 0));
            dialog.show();
        }

        /**
         * Rebuilds three summaries from the current stored state, null-checking each lookup so a
         * missing entry is skipped. Called from onCreatePreferences, after each dialog choice and
         * on resume.
         */
        private void updateSummaries() {
            Preference audio = findPreference("settings_audio");
            if (audio != null) {
                audio.setSummary(CallAudioPlaybackPreference.usesCommunicationForNonBluetooth(requireContext())
                        ? R.string.profile_settings_call_volume
                        : R.string.profile_settings_media_volume);
            }

            Preference ringtone = findPreference("settings_ringtone");
            if (ringtone != null) {
                ringtone.setSummary("1".equals(preferences.getString("MYTONE", "0"))
                        ? R.string.profile_settings_karma_ringtone
                        : R.string.profile_settings_phone_ringtone);
            }

            Preference language = findPreference("settings_language");
            if (language != null) {
                // The selected locale tag is looked up in the catalog. When find returns null the
                // not-selected string is shown, otherwise the entry's native name.
                KarmaLanguageCatalog.Entry entry = KarmaLanguageCatalog.find(
                        KarmaLocaleManager.selectedTag(requireContext()));
                language.setSummary(entry == null
                        ? getString(R.string.karma_language_not_selected)
                        : entry.nativeName);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Guarded because updateSummaries reads preferences. Refreshing here picks up changes
            // made on other screens, such as the language chosen in LanguageSelectionActivity.
            if (preferences != null) {
                updateSummaries();
            }
        }
    }
}
