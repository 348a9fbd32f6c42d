package com.evvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * BtAudioHelper's receiver of Bluetooth SCO audio states; each state is handled on the helper's
 * route worker.
 */
class BtScoStateReceiver extends BroadcastReceiver {
    final BtAudioHelper helper;

    BtScoStateReceiver(BtAudioHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky state delivered on registration is old news; adopting a route is done apart.
        if (isInitialStickyBroadcast()) return;
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        helper.route(new RebuildTask(this, state, 0));
    }

    /**
     * Connected makes a wanted route active; a drop of a route this helper started is recovered;
     * an error while connecting goes to the SCO timeout path at once.
     */
    public static void runScoStateChanged(BtScoStateReceiver receiver, int state) {
        BtAudioHelper h = receiver.helper;
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            h.scoConnected = true;
            if (h.wanted) h.setActive(true);
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            boolean wasUp = h.scoConnected;
            h.scoConnected = false;
            if (wasUp && h.wanted && !h.isRouteUp()) {
                h.setActive(false);
                BtAudioHelper.runRecoverBtRoute(h, false);
            }
        } else if (state == AudioManager.SCO_AUDIO_STATE_ERROR && h.wanted && !h.active && h.scoRequested) {
            BtAudioHelper.runStartScoWithTimeout(h, false);
        }
    }
}
