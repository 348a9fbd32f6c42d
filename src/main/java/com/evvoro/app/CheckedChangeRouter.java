package com.evvoro.app;

import android.widget.CompoundButton;

/**
 * Routes {@code onCheckedChanged} to the Edit_Profile switch handlers via
 * {@code switch (kind)}; any other kind goes to DndHelper.
 */
public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {

    static final int KIND_DIALOG_SWITCH = 0;
    static final int KIND_SPINNER_SWITCH = 1;
    static final int KIND_PROFILE_SWITCH = 2;

    public final int kind;
    public final Object target;

    public CheckedChangeRouter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // target is cast to match kind, so a kind of 0 to 2 paired with a non-Edit_Profile target
        // throws ClassCastException only when the switch is toggled.
        switch (kind) {
            case KIND_DIALOG_SWITCH:
                Edit_Profile.onDialogSwitchChanged((Edit_Profile) target, compoundButton, z);
                return;
            case KIND_SPINNER_SWITCH:
                Edit_Profile.onSpinnerSwitchChanged((Edit_Profile) target, compoundButton, z);
                return;
            case KIND_PROFILE_SWITCH:
                Edit_Profile.onProfileSwitchChanged((Edit_Profile) target, compoundButton, z);
                return;
            // Any kind outside 0 to 2 lands here, so target must then implement
            // DndHelper.AvailabilityListener.
            default:
                DndHelper.onAvailabilitySwitchChanged((DndHelper.AvailabilityListener) target,
                        compoundButton, z);
                return;
        }
    }
}
