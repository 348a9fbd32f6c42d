/*
 * Routes a click on a call screen control to CallActivityDeep by kind: 0 Bluetooth, 1 mute, 2
 * speaker, 3 ending the audio call, 4 more options, and any other value the translate guide. Only
 * kind 0 calls an instance method; the rest pass the screen and the view to static helpers.
 */
package com.evvoro.app;

import android.view.View;

/** Click handler for the call screen controls. */
public final class CallClickListener implements View.OnClickListener {
    public final int kind;

    public final CallActivityDeep call;
    public CallClickListener(CallActivityDeep call,int kind) {
        this.kind=kind;
        this.call = call;
    }

    @Override public final void onClick(View v) {
        switch (kind) {
            case 0:
                call.onBluetoothClick(v);
                return;
            case 1:
                CallActivityDeep.toggleMute(call, v);
                return;
            case 2:
                CallActivityDeep.toggleSpeaker(call, v);
                return;
            case 3:
                CallActivityDeep.stopAudioCall(call, v);
                return;
            case 4:
                CallActivityDeep.onMoreOptionsClick(call, v);
                return;
            // Covers every value above 4 and any negative kind.
            default:
                CallActivityDeep.translateGuide(call, v);
                return;
        }
    }
}
