/*
 * Preference click listener that hands the clicked Preference to a SettingsFragment handler and
 * returns that handler's boolean, which tells the preference framework whether the click was
 * handled.
 */
package com.evvoro.app;

import androidx.preference.Preference;

public final class PreferenceChangeForwarder implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final SettingsActivity.SettingsFragment fragment;

    public PreferenceChangeForwarder(SettingsActivity.SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only 2, 3 and 4 have cases; 0, 1 and every other value reach the logout handler.
        switch (mode) {
            case 2:
                return fragment.onAudioPreferenceClick(preference);
            case 3:
                return fragment.onRingtonePreferenceClick(preference);
            case 4:
                return fragment.onLanguagePreferenceClick(preference);
            default:
                return fragment.onLogoutPreferenceClick(preference);
        }
    }
}
