/*
 * Forwards a switch toggle to a handler chosen by kind and passes the button and its new checked
 * state unchanged. The target is untyped and cast per kind, so kinds 0 to 2 must be paired with an
 * Edit_Profile and any other kind with a DndHelper.AvailabilityListener, or the cast throws
 * ClassCastException.
 */
package com.evvoro.app;

import android.widget.CompoundButton;

/**
 * Routes {@code onCheckedChanged} to the Edit_Profile switch handlers (video calls, vibration,
 * hardware decoder) via {@code switch (kind)}; any other kind goes to DndHelper.
 */
public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {

    static final int KIND_VIDEO_CALL_SWITCH = 0;
    static final int KIND_VIBRATION_SWITCH = 1;
    static final int KIND_DECODER_SWITCH = 2;

    public final int kind;
    public final Object target;

    public CheckedChangeRouter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case KIND_VIDEO_CALL_SWITCH:
                ((Edit_Profile) target).onVideoCallSwitchChanged(compoundButton, z);
                return;
            case KIND_VIBRATION_SWITCH:
                ((Edit_Profile) target).onVibrationSwitchChanged(compoundButton, z);
                return;
            case KIND_DECODER_SWITCH:
                ((Edit_Profile) target).onDecoderSwitchChanged(compoundButton, z);
                return;
            // Kind 3, or any other unnamed value, goes through the static DndHelper method, which
            // receives the target as an argument instead of being called on it.
            default:
                DndHelper.applyAvailabilitySwitchChange((DndHelper.AvailabilityListener) target,
                        compoundButton, z);
                return;
        }
    }
}
