/*
 * Keeps one default-SharedPreferences string that chooses how call audio plays when no Bluetooth
 * route is used: as communication or as media. The setter writes one of two values, and every
 * reader goes through usesCommunicationForNonBluetooth, so the settings label and the playback
 * profile always agree.
 */
package com.evvoro.app;

import android.content.Context;

import androidx.preference.PreferenceManager;

final class CallAudioPlaybackPreference {
    static final String PREF_KEY = "CALL_AUDIO_PLAYBACK_USAGE";
    static final String VALUE_MEDIA = "media";
    static final String VALUE_COMMUNICATION = "communication";

    private CallAudioPlaybackPreference() {
    }

    public static String currentLabel(Context context) {
        return context.getString(usesCommunicationForNonBluetooth(context)
                ? R.string.profile_settings_call_volume
                : R.string.profile_settings_media_volume);
    }

    public static AudioPlayerManager.PlaybackProfile nonBluetoothPlaybackProfile(Context context) {
        return usesCommunicationForNonBluetooth(context)
                ? AudioPlayerManager.PlaybackProfile.COMMUNICATION
                : AudioPlayerManager.PlaybackProfile.MEDIA_SPEAKER;
    }

    public static void setUseCommunicationForNonBluetooth(Context context,
                                                          boolean useCommunication) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new choice.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putString(PREF_KEY, useCommunication ? VALUE_COMMUNICATION
                        : VALUE_MEDIA)
                .apply();
    }

    public static boolean usesCommunicationForNonBluetooth(Context context) {
        // A missing key reads as media, and any stored string other than the communication value
        // also counts as media.
        return VALUE_COMMUNICATION.equals(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(PREF_KEY, VALUE_MEDIA));
    }
}
