package com.evvoro.app;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/** BtAudioHelper's audio device callback: a removed device may be the call's headset. */
class BtAudioDeviceCallback extends AudioDeviceCallback {
    final BtAudioHelper helper;

    BtAudioDeviceCallback(BtAudioHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        helper.route(new DispatchRunnable(this, 0));
    }

    /** With no Bluetooth device left, a wanted or active route ends and the speaker takes over. */
    public static void runAudioDevicesRemoved(BtAudioDeviceCallback callback) {
        BtAudioHelper h = callback.helper;
        if ((h.wanted || h.active) && !h.isBtDeviceAvailable()) {
            BtAudioHelper.runStopBtRoute(h, true);
            h.main.post(new BtAudioStringRunnable(h, "Bluetooth headset removed", 1));
        }
    }
}
