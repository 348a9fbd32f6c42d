/*
 * Bridges the platform's communication-device change callback to BtAudioHelper: each device
 * reported by AudioManager is forwarded, with the stored helper, to
 * BtAudioHelper.runCommunicationDeviceChanged.
 */
package com.evvoro.app;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/** Forwards {@link AudioManager.OnCommunicationDeviceChangedListener} events to {@link BtAudioHelper}. */
public final class CommDeviceListener implements AudioManager.OnCommunicationDeviceChangedListener {
    public final BtAudioHelper btHelper;

    public CommDeviceListener(BtAudioHelper btHelper) {
        this.btHelper = btHelper;
    }

    @Override public final void onCommunicationDeviceChanged(AudioDeviceInfo device) {
        BtAudioHelper.runCommunicationDeviceChanged(btHelper, device);
    }
}
