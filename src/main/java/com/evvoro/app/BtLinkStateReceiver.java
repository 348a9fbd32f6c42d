/*
 * Bridges two Bluetooth broadcasts to one BtAudioHelper. onReceive only sorts the intent and hands
 * a BtAudioRunnable of kind 0 or 1 to helper.route. The two static run methods read and change the
 * helper's wanted and active flags.
 */
package com.evvoro.app;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BtAudioHelper's receiver of Bluetooth link and headset-profile changes: a lost link may come
 * back, so the route is recovered; a headset that disconnected ends it.
 */
class BtLinkStateReceiver extends BroadcastReceiver {
    final BtAudioHelper helper;

    BtLinkStateReceiver(BtAudioHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ACL drop is tested first and needs no extra. The headset branch needs both a
        // STATE_DISCONNECTED extra and the headset action. A missing extra reads as -1, which
        // never matches, so other profile states are ignored.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            helper.route(new BtAudioRunnable(this, 0));
        } else if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_DISCONNECTED
                && BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            helper.route(new BtAudioRunnable(this, 1));
        }
    }

    public static void runBtConnectionLost(BtLinkStateReceiver receiver) {
        BtAudioHelper h = receiver.helper;
        // A drop only matters while the route is still wanted. Then the route is marked inactive
        // before the recovery runs. When nothing was wanted, the drop is ignored.
        if (!h.wanted) return;
        h.setActive(false);
        BtAudioHelper.runRecoverBtRoute(h, false);
    }

    public static void runBtHeadsetRemoved(BtLinkStateReceiver receiver) {
        BtAudioHelper h = receiver.helper;
        // Returns only when the route was neither wanted nor active. In every other case the route
        // is stopped and the message is posted to the helper's main handler.
        if (!h.wanted && !h.active) return;
        BtAudioHelper.runStopBtRoute(h, true);
        h.main.post(new BtAudioStringRunnable(h, "Bluetooth headset disconnected", 1));
    }
}
